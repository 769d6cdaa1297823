package co.midalor.sdk.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import co.midalor.sdk.RaveAssetsContext;
import co.midalor.sdk.RaveSettings;
import co.midalor.sdk.ui.RaveToastDisplay;
import co.midalor.sdk.ui.RaveToastImplementation;

/**
 * Shows toast messages through a replaceable display implementation.
 */
public class RaveToast {
    
    /**
     * Bound to the main looper, so the show methods may be called from any thread and the display
     * still runs on the UI thread.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Created lazily on the first toast unless setImplementation supplied one first.
     */
    private static RaveToastDisplay impl = null;

    /**
     * Displays a toast message on the UI thread.
     * 
     * @param activity - the activity from which the toast will be shown.
     * @param msg - the string message to show in the toast.
     */
    public static void showToast(final Context activity,
	    final String msg) {
	
	// When Rave elements are hidden, nothing is posted and the default display is never created.
	if(RaveSettings.getAsBoolean(RaveSettings.UI.HidesRaveElements))
	    return;
	
	if(impl == null)
	    impl = new RaveToastImplementation();

	// The lambda reads impl when it runs, not when it is posted, so an implementation set in
	// between is the one used.
	mainHandler.post(() -> {
		impl.showToast(activity, msg);
	    });

    }
    
    /**
     * Shows the welcome toast message for the current user.  For a newly
     * created user the toast says "Welcome, <user>", otherwise the display's
     * welcome-back toast is shown.  Nothing is shown if the user has no
     * display name.
     * 
     * @param activity - the activity from which to show the toast.
     * @param isNewlyCreated - indicates if this is a newly created user.
     */
    public static void showWelcomeToast(final Context activity, final boolean isNewlyCreated) {
	
	if(RaveSettings.getAsBoolean(RaveSettings.UI.HidesRaveElements))
	    return;
	
	if(impl == null)
	    impl = new RaveToastImplementation();

	final String userDisplayName = RaveUsers.getCurrent().getDisplayName();
	
	// isEmpty treats both null and "" as empty, so no toast is posted in either case.
	if(TextUtils.isEmpty(userDisplayName))
	    return;

	mainHandler.post(() -> {
		// If the "Welcome" asset string is "Welcome" and the name is "Ann", the format gives
		// "Welcome, Ann".
		if(isNewlyCreated)
		    impl.showToast(activity, String.format("%s, %s", RaveAssetsContext.getInstance().getString(activity, "Welcome"), userDisplayName));
		else
		    impl.showWelcomeUserToast(activity, userDisplayName);
	    });
	
    }
    
    /**
     * Sets a different implementation than the default for toast message display.
     * 
     * @param display - the implementation
     */
    public static void setImplementation(RaveToastDisplay display) {
	// While elements are hidden, a custom display is dropped, and the default is used if the
	// setting later changes.
	if(RaveSettings.getAsBoolean(RaveSettings.UI.HidesRaveElements))
	    return;
	
	impl = display;
    }
}
