/*
 * Shows whether two-factor authentication is on for the current user and toggles it after a yes/no
 * dialog. init finds the enable view, disable view and status label by XML id, subscribes to
 * current-user changes and draws the initial state. destroy unsubscribes, so the two must be
 * paired. A tap on "toggle" reads the user's flag, asks for confirmation, then calls enable or
 * disable and reports backup codes, success or errors to the listener. The views refresh only when
 * a user change naming "twoFactorEnabled" arrives.
 */
package co.midalor.sdk.ui.xmlscene.builder.widget;

import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import co.midalor.sdk.RaveException;
import co.midalor.sdk.RaveSceneContext;
import co.midalor.sdk.MidaLor;
import co.midalor.sdk.core.RaveTwoFactorAuthentication;
import co.midalor.sdk.core.RaveUsersManager;
import co.midalor.util.logger.RaveLog;
import co.midalor.xmlscene.view.impl.AbsPWidgetBuilder;

import java.util.Collection;
import java.util.List;

public class TwoFactorAuthenticationWidget extends AbsPWidgetBuilder implements RaveUsersManager.RaveCurrentUserObserver {
	private static final String TAG = TwoFactorAuthenticationWidget.class.getSimpleName();
	public static final String PEGASUS_XML_TAG = "two-factor-authentication-widget";

	private View enableView, disableView;
	/**
	 * Optional. When it is null, enabling or disabling still runs, but results are dropped and
	 * errors are not even logged, since the log calls sit inside the null check.
	 */
	private TwoFactorAuthenticationListener listener;
	private RaveSceneContext context;
	private TextView statusLabel;

	public void init(RaveSceneContext context) {
		this.context = context;
		enableView = context.findViewByXMLId("enable-two-factor-view");
		disableView = context.findViewByXMLId("disable-two-factor-view");
		statusLabel = (TextView) context.findViewByXMLId("two-factor-status-label");
		MidaLor.usersManager.addCurrentUserObserver(this);
		updateUI();
	}

	public void destroy() {
		MidaLor.usersManager.removeCurrentUserObserver(this);
	}

	private interface ConfirmationDialogCallback {
		void onConfirm(boolean confirmed);
	}

	public TwoFactorAuthenticationWidget() {
		addOnTapListener("toggle", (v -> {
			// Enable or disable 2FA
			if (!MidaLor.getCurrentUser().isTwoFactorEnabled()) {
				showConfirmation(v, "Would you like to enable two-factor authentication?", (confirmed -> {
					if (confirmed) {
						// Enable 2FA
						RaveTwoFactorAuthentication.enableTwoFactorAuthentication(((backupCodes, error) -> {
							if (listener != null) {
								if (error != null) {
									RaveLog.e(TAG, "Error enabling two-factor authentication: " + error.getLocalizedMessage());
									listener.onError(error);
								} else {
									// The backup codes go only to the listener, and the widget
									// keeps no copy.
									listener.onTwoFactorEnabled(backupCodes);
								}
							}
						}));
					}
				}));
			} else {
				showConfirmation(v, "Are you sure you wish to disable two-factor authentication?", confirmed -> {
					if (confirmed) {
						// Disable 2FA
						RaveTwoFactorAuthentication.disableTwoFactorAuthentication(exception -> {
							if (listener != null) {
								if (exception != null) {
									RaveLog.e(TAG, "Error disabling 2FA: " + exception.getLocalizedMessage());
								listener.onError(exception);
								} else {
									listener.onTwoFactorDisabled();
								}
							}

						});
					}
				});
				}
		}));
	}

	public void setListener(TwoFactorAuthenticationListener listener) {
		this.listener = listener;
	}

	@Override
	public void userChanged(Collection<String> collection) {
		// Changes to other user properties are ignored.
		if (collection.contains("twoFactorEnabled")) {
			updateUI();
		}
	}

	private void updateUI() {
		boolean isEnabled = MidaLor.getCurrentUser().isTwoFactorEnabled();
		// Views absent from the scene are skipped, but both views must be found for either one to
		// be toggled.
		if (enableView != null && disableView != null) {
			enableView.setVisibility(isEnabled ? View.GONE : View.VISIBLE);
			disableView.setVisibility(isEnabled ? View.VISIBLE : View.GONE);
		}
		if (statusLabel != null) {
			// context is set by init, which is the only place that calls updateUI or subscribes
			// for userChanged. Text comes from the scene's localized strings by key.
			statusLabel.setText(context.getLocalizedString(isEnabled ? "RSTwoFactorEnabled" : "RSTwoFactorDisabled"));
		}
	}

	/**
	 * The callback gets true for Yes and false for No. Dismissing the dialog without a button,
	 * such as a back press, calls neither.
	 */
	private void showConfirmation(View v, String message, ConfirmationDialogCallback callback) {
		AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
		builder.setMessage(message);
		builder.setPositiveButton("Yes", (dialogInterface, i) -> {
			callback.onConfirm(true);
		});
		builder.setNegativeButton("No", (dialogInterface, i) -> {
			callback.onConfirm(false);
		});
		builder.create().show();
	}

	public interface TwoFactorAuthenticationListener {
		void onError(RaveException exception);
		void onTwoFactorEnabled(List<String> codes);
		void onTwoFactorDisabled();
	}


}
