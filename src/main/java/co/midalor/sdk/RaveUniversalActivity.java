package co.midalor.sdk;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.app.ActivityCompat;

import co.midalor.sdk.internal.RavePermissionManager;
import co.midalor.sdk.internal.RaveSystemManager;
import co.midalor.util.logger.RaveLog;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

/**
 * Any {@link Fragment} can be shown within a {@link RaveUniversalActivity}. For
 * indirection purposes, the {@link Fragment} is retrieved by class instance using Java reflection.
 * Pass the requested {@link Fragment} class as a serializable extra on the {@link Intent}
 * using {@link #BUNDLE_KEY_FRAGMENT_CLASS} constant as the key.
 *
 * When started with {@link #BUNDLE_KEY_IS_PROXY} set, the activity instead runs a proxied
 * activity, intent sender or permission request and forwards its result.
 */
public class RaveUniversalActivity extends Activity
{

	private static final String TAG = "RaveUniversalActivity";

	/**
	 * The class of the Fragment to display. Place in a Serializable Bundle that is attached to the Intent
	 * associated with the start request.
	 */
	public static final String BUNDLE_KEY_FRAGMENT_CLASS = "co.midalor.sdk.RaveUniversalActivity.FragmentClass";

	/**
	 * Reserved for internal Rave usage - the class of the view to display
	 */
	public static final String BUNDLE_KEY_VIEW_CLASS = "co.midalor.sdk.RaveUniversalActivity.ViewClass";

	/**
	 * Reserved for internal Rave usage - set to indicate this Universal Activity should operate in Proxy mode
	 */
	public static final String BUNDLE_KEY_IS_PROXY = "co.midalor.sdk.RaveUniversalActivity.IsProxy";

	/**
	 * Reserved for internal Rave usage - set to a String indicating a permission request
	 */
	public static final String BUNDLE_KEY_PROXIED_PERMISSION_REQUEST = "co.midalor.sdk.RaveUniversalActivity.ProxiedPermissionRequest";

	/**
	 * Reserved for internal Rave usage - bundle containing the Intent for proxied start activity requests
	 */
	public static final String BUNDLE_KEY_PROXIED_INTENT = "co.midalor.sdk.RaveUniversalActivity.ProxiedIntent";

	/**
	 * Reserved for internal Rave usage - a proxy request code for a start activity for result request
	 */
	public static final String BUNDLE_KEY_REQUEST_CODE = "co.midalor.sdk.RaveUniversalActivity.RequestCode";

	/**
	 * Reserved for internal Rave usage - bundle containing the IntentSender for proxied startIntentSender
	 * requests
	 */
	public static final String BUNDLE_KEY_PROXIED_INTENT_SENDER = "co.midalor.sdk.RaveUniversalActivity.IntentSender";

	/**
	 * Reserved for internal Rave usage - bundle containing the Intent for proxied startIntentSender
	 * requests
	 */
	public static final String BUNDLE_KEY_PROXIED_FILL_IN_INTENT = "co.midalor.sdk.RaveUniversalActivity.FillInIntent";

	/**
	 * Reserved for internal Rave usage - bundle containing the mask for proxied startIntentSender requests
	 */
	public static final String BUNDLE_KEY_PROXIED_FLAGS_MASK = "co.midalor.sdk.RaveUniversalActivity.FlagsMask";

	/**
	 * Reserved for internal Rave usage - bundle containing the data for proxied startIntentSender requests
	 */
	public static final String BUNDLE_KEY_PROXIED_FLAGS_VALUES = "co.midalor.sdk.RaveUniversalActivity.FlagsValues";

	private static final String STATE_KEY_PROXY_INVOKED = "co.midalor.sdk.RaveUniversalActivity.ProxyInvoked";

	private boolean isProxy = false;
	private boolean proxyInvoked = false;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Without SDK initialization the activity closes before reading any extras. No fragment is
		// shown and no proxied result is fired on this path.
		if (!RaveSystemManager.isInitializedInternal())
		{
			finish();
			return;
		}

		RaveLog.d(TAG, "Universal Activity created");

		if (proxyInvoked)
		{
			RaveLog.d(TAG, "Proxy has already been invoked");
			finish();
			return;
		}

		//Run fullscreen without a title bar
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// The window setup above has to happen before any fragment is added, because
		// requestWindowFeature must be called before content exists. isProxy decides whether later
		// results are forwarded or handed to super.
		if (getIntent().getBooleanExtra(BUNDLE_KEY_IS_PROXY, false))
		{
			isProxy = true;
			proxyInvoked = savedInstanceState != null && savedInstanceState.getBoolean(STATE_KEY_PROXY_INVOKED, false);
			//Is this a permission request proxy?
			String permissionType = getIntent().getStringExtra(BUNDLE_KEY_PROXIED_PERMISSION_REQUEST);
			// A permission request takes precedence over any intent extras on the same Intent.
			if (proxyInvoked)
			{
				RaveLog.d(TAG, "Proxy has already been invoked");
			}
			else if (permissionType != null)
			{
				proxyInvoked = true;
				runProxiedPermissionRequest(permissionType);
			}
			else
			{
				//Run the proxied intent
				proxyInvoked = true;
				runProxiedIntent();
			}
		}
		else
		{
			isProxy = false;
			// The extra must be a Class object passed as a Serializable. If it is missing, the
			// error is only logged and the activity stays empty.
			Class<? extends Fragment> fragmentClass = (Class<? extends Fragment>) getIntent().getSerializableExtra(BUNDLE_KEY_FRAGMENT_CLASS);
			Class<? extends View> viewClass = (Class<? extends View>) getIntent().getSerializableExtra(BUNDLE_KEY_VIEW_CLASS);
			if (fragmentClass != null)
			{
				if (savedInstanceState == null)
				{
					loadFragment(fragmentClass);
				}
			}
			else if (viewClass != null)
			{
				loadContentView(viewClass);
			}
			else
			{
				RaveLog.e(TAG, "No Fragment specified at with Intent extra key BUNDLE_KEY_FRAGMENT_CLASS.");
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		outState.putBoolean(STATE_KEY_PROXY_INVOKED, proxyInvoked);
	}

	@SuppressWarnings("deprecation")
	private void runProxiedIntent()
	{
		// The request code defaults to 0 when absent. The forwarded result carries the same code
		// so proxy listeners can match it.
		int requestCode = getIntent().getIntExtra(BUNDLE_KEY_REQUEST_CODE, 0);
		Intent proxiedIntent = getIntent().getParcelableExtra(BUNDLE_KEY_PROXIED_INTENT);
		IntentSender intentSender = getIntent().getParcelableExtra(BUNDLE_KEY_PROXIED_INTENT_SENDER);

		// An IntentSender takes precedence when both it and a plain Intent are supplied. The
		// fill-in Intent may be null, the flags default to 0, and extraFlags is always 0.
		if (intentSender != null)
		{
			Intent fillIn = getIntent().getParcelableExtra(BUNDLE_KEY_PROXIED_FILL_IN_INTENT);
			int flagsMask = getIntent().getIntExtra(BUNDLE_KEY_PROXIED_FLAGS_MASK, 0);
			int flagsValues = getIntent().getIntExtra(BUNDLE_KEY_PROXIED_FLAGS_VALUES, 0);

			try
			{
				startIntentSenderForResult(intentSender, requestCode, fillIn, flagsMask, flagsValues, 0);
			}
			catch (IntentSender.SendIntentException e)
			{
				RaveLog.e(TAG, "Error running proxied startIntentSenderForResult", e);
				RaveSceneContext.fireProxiedActivityResult(requestCode, Activity.RESULT_CANCELED, null);
				finish();
			}
		}
		else if (proxiedIntent == null)
		{
			RaveLog.e(TAG, "No proxied intent specified!");
			// A canceled result with the same request code lets a waiting listener see the request
			// end.
			RaveSceneContext.fireProxiedActivityResult(requestCode, Activity.RESULT_CANCELED, null);
			finish();
		}
		else
		{
			try
			{
				startActivityForResult(proxiedIntent, requestCode);
			}
			catch (ActivityNotFoundException e)
			{
				RaveLog.e(TAG, "No activity found - ", e);
				RaveSceneContext.fireProxiedActivityResult(requestCode, Activity.RESULT_CANCELED, null);
				finish();
			}
		}
	}

	private void runProxiedPermissionRequest(String permission)
	{
		int requestCode = getIntent().getIntExtra(BUNDLE_KEY_REQUEST_CODE, 0);
		// One permission per request. The answer arrives in onRequestPermissionsResult.
		ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// In proxy mode every result is forwarded whatever its request code, then the activity
		// closes because its only task is done.
		if (isProxy)
		{
			RaveSceneContext.fireProxiedActivityResult(requestCode, resultCode, data);
			finish();
		}
		else
		{
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (isProxy)
		{
			RavePermissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
			finish();
		}
		else
		{
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	/**
	 * The view class of a content view scene, made with its (Context) constructor, becomes the
	 * content view. A view that cannot be made is logged and the activity stays empty.
	 */
	private void loadContentView(Class<? extends View> viewClass)
	{
		try
		{
			setContentView(viewClass.getConstructor(Context.class).newInstance(this));
		}
		catch (ReflectiveOperationException e)
		{
			RaveLog.e(TAG, "Cannot create content view " + viewClass.getCanonicalName(), e);
		}
	}

	private void loadFragment(Class<? extends Fragment> fragmentClass)
	{
		Constructor<? extends Fragment> con = null;
		try
		{
			// getConstructor finds only a public no-argument constructor. Fragments without one
			// are logged and never shown.
			con = fragmentClass.getConstructor();
		}
		catch (NoSuchMethodException e)
		{
			RaveLog.e(TAG, "No default constructor found loading fragment " + fragmentClass.getCanonicalName());
		}

		Fragment fragment = null;

		// Retrieve an instance of the Fragment by instantiating the class using Java reflection.
		if (con != null)
		{
			try
			{
				fragment = con.newInstance();
			}
			catch (IllegalArgumentException e)
			{
				RaveLog.e(TAG, "Illegal Argument instantiating fragment " + fragmentClass.getCanonicalName(), e);
			}
			catch (InstantiationException e)
			{
				RaveLog.e(TAG, "Instantiation Exception - fragment " + fragmentClass.getCanonicalName(), e);
			}
			catch (IllegalAccessException e)
			{
				RaveLog.e(TAG, "Illegal Access Exception instantiating fragment " + fragmentClass.getCanonicalName(), e);
			}
			catch (InvocationTargetException e)
			{
				RaveLog.e(TAG, "Invocation Target Exception instantiating fragment " + fragmentClass.getCanonicalName(), e);
			}
		}

		// Any failure above leaves fragment null, so nothing is added. The fragment goes into
		// android.R.id.content, the window's root container, so no layout file is needed.
		if (fragment != null) {
			// Attach the Fragment using a FragmentTransaction.
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			ft.add(android.R.id.content, fragment);
			ft.commit();
		}
	}
}
