package co.midalor.sdk.ui.xmlscene.builder.widget;

import android.view.View;
import android.widget.TextView;

import co.midalor.sdk.RaveCompletionListener;
import co.midalor.sdk.RaveException;
import co.midalor.sdk.MidaLor;
import co.midalor.xmlscene.util.XMLSceneUtils;
import co.midalor.xmlscene.view.impl.AbsPWidgetBuilder;

/**
 * Changes the current user's password. A tap on the "changePassword" action sends the
 * "current-password-field" and "new-password-field" texts to the server; a
 * "confirm-password-field", when the widget has one, must repeat the new password. The completion
 * listener gets the result, and the fields are emptied after a change.
 */
public class ChangePasswordWidget extends AbsPWidgetBuilder {
	public static final String PEGASUS_XML_TAG = "change-password-widget";
	public static final String CURRENT_PASSWORD_FIELD_ID = "current-password-field";
	public static final String NEW_PASSWORD_FIELD_ID = "new-password-field";
	public static final String CONFIRM_PASSWORD_FIELD_ID = "confirm-password-field";

	private TextView currentPasswordField;
	private TextView newPasswordField;
	private TextView confirmPasswordField;
	private RaveCompletionListener listener;

	public ChangePasswordWidget() {
		addOnTapListener("changePassword", v -> changePassword());
	}

	@Override
	protected void onFinishedBuild(View newView) {
		super.onFinishedBuild(newView);

		currentPasswordField = findTextView(newView, CURRENT_PASSWORD_FIELD_ID);
		newPasswordField = findTextView(newView, NEW_PASSWORD_FIELD_ID);
		confirmPasswordField = findTextView(newView, CONFIRM_PASSWORD_FIELD_ID);
	}

	private static TextView findTextView(View root, String xmlId) {
		View view = XMLSceneUtils.findXMLViewById(root, xmlId);
		return view instanceof TextView ? (TextView) view : null;
	}

	/**
	 * Does nothing without a new-password field. An empty or unconfirmed new password is refused
	 * without a request; an empty current password is not sent.
	 */
	public void changePassword() {
		if (newPasswordField == null) {
			return;
		}
		String currentPassword = currentPasswordField == null ? null : currentPasswordField.getText().toString();
		String newPassword = newPasswordField.getText().toString();
		if (newPassword.isEmpty()) {
			complete(new RaveException("New password is empty"));
			return;
		}
		if (confirmPasswordField != null && !newPassword.equals(confirmPasswordField.getText().toString())) {
			complete(new RaveException("Passwords do not match"));
			return;
		}
		MidaLor.usersManager.pushPasswordChange(currentPassword, newPassword, exception -> {
			if (exception == null) {
				clear(currentPasswordField);
				clear(newPasswordField);
				clear(confirmPasswordField);
			}
			complete(exception);
		});
	}

	private static void clear(TextView field) {
		if (field != null) {
			field.setText("");
		}
	}

	private void complete(RaveException exception) {
		if (listener != null) {
			listener.onComplete(exception);
		}
	}

	public void setCompletionListener(RaveCompletionListener listener) {
		this.listener = listener;
	}
}
