package co.midalor.sdk.connect;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;

/**
 * An Activity handed to third-party SDKs in place of the current activity, so that the activities
 * and intent senders they start for a result are started through the plugin. The plugin launches
 * them from the top scene context or through the RaveUniversalActivity proxy, and the results come
 * back to the plugin's onActivityResult. It is never started itself: as a Context it stands on the
 * wrapped activity, and plain starts and state queries go to that activity. It must be created on
 * a thread with a Looper (Activity makes a Handler when constructed).
 */
public class RaveConnectPluginProxyActivity extends Activity
{
	private final RaveConnectPlugin plugin;
	private final Activity activity;

	/**
	 * @param plugin The plugin that starts the activities and receives their results
	 * @param activity The current activity, used as this proxy's context
	 */
	public RaveConnectPluginProxyActivity(RaveConnectPlugin plugin, Activity activity)
	{
		super();
		this.plugin = plugin;
		this.activity = activity;
		attachBaseContext(activity);
	}

	/**
	 * @return The activity this proxy wraps
	 */
	public Activity getProxiedActivity()
	{
		return activity;
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode)
	{
		plugin.startActivityForResult(intent, requestCode);
	}

	/**
	 * The options are not passed on.
	 */
	@Override
	public void startActivityForResult(Intent intent, int requestCode, Bundle options)
	{
		plugin.startActivityForResult(intent, requestCode);
	}

	@Override
	public void startIntentSenderForResult(IntentSender intent, int requestCode, Intent fillInIntent, int flagsMask, int flagsValues, int extraFlags) throws IntentSender.SendIntentException
	{
		plugin.startIntentSenderForResult(intent, requestCode, fillInIntent, flagsMask, flagsValues, extraFlags);
	}

	/**
	 * The options are not passed on.
	 */
	@Override
	public void startIntentSenderForResult(IntentSender intent, int requestCode, Intent fillInIntent, int flagsMask, int flagsValues, int extraFlags, Bundle options) throws IntentSender.SendIntentException
	{
		plugin.startIntentSenderForResult(intent, requestCode, fillInIntent, flagsMask, flagsValues, extraFlags);
	}

	@Override
	public void startActivity(Intent intent)
	{
		activity.startActivity(intent);
	}

	@Override
	public void startActivity(Intent intent, Bundle options)
	{
		activity.startActivity(intent, options);
	}

	@Override
	public boolean isFinishing()
	{
		return activity.isFinishing();
	}

	@Override
	public boolean isDestroyed()
	{
		return activity.isDestroyed();
	}
}
