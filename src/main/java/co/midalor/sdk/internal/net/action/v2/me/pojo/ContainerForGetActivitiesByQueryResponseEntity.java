package co.midalor.sdk.internal.net.action.v2.me.pojo;

import co.midalor.sdk.internal.dao.Activity;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * The data of an activity feed reply: the activities and the server's current time, which the next
 * request's time_offset is counted from. RaveJsonMixInRegistry maps current_time.
 */
public class ContainerForGetActivitiesByQueryResponseEntity implements Serializable {

	private static final long serialVersionUID = 3389154236711403297L;

	private Date currentTime;
	private List<Activity> activities;

	public Date getCurrentTime() {
		return currentTime;
	}

	public void setCurrentTime(Date currentTime) {
		this.currentTime = currentTime;
	}

	public List<Activity> getActivities() {
		return activities;
	}

	public void setActivities(List<Activity> activities) {
		this.activities = activities;
	}

	@Override
	public String toString() {
		return "ContainerForGetActivitiesByQueryResponseEntity [currentTime=" + currentTime + ", activities=" + activities + "]";
	}
}
