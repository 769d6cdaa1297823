package co.midalor.sdk.internal;

import co.midalor.sdk.internal.net.action.v2.IAction;

/**
 * Gives delayed (scheduled) actions a fixed id, so that the same task is not queued twice while
 * one is waiting.
 */
public interface IScheduledTaskManager {

	/**
	 * @param action a delayed action
	 * @return the id of the scheduled task the action belongs to, or -1 for none
	 */
	public int getScheduledActionId(IAction<?> action);
}
