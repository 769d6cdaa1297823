package co.midalor.sdk.ui.xmlscene.builder.widget;

import android.view.View;
import android.widget.TextView;

import co.midalor.sdk.RaveCompletionListener;
import co.midalor.sdk.RaveException;
import co.midalor.sdk.MidaLor;
import co.midalor.sdk.core.RaveUser;
import co.midalor.util.logger.RaveLog;
import co.midalor.xmlscene.util.XMLSceneUtils;
import co.midalor.xmlscene.view.impl.AbsPWidgetBuilder;

/**
 * Changes the current user's user name. The widget's "user-name-field" text field starts with the
 * current name; a tap on the "changeUserName" action sets the field's trimmed text on the current
 * user and pushes it to the server. The completion listener gets the result.
 */
public class ChangeUserNameWidget extends AbsPWidgetBuilder {
	private static final String TAG = ChangeUserNameWidget.class.getSimpleName();
	public static final String PEGASUS_XML_TAG = "change-user-name-widget";
	public static final String USER_NAME_FIELD_ID = "user-name-field";

	private TextView userNameField;
	private RaveCompletionListener listener;

	public ChangeUserNameWidget() {
		addOnTapListener("changeUserName", v -> changeUserName());
	}

	@Override
	protected void onFinishedBuild(View newView) {
		super.onFinishedBuild(newView);

		View field = XMLSceneUtils.findXMLViewById(newView, USER_NAME_FIELD_ID);
		if (field instanceof TextView) {
			userNameField = (TextView) field;
			RaveUser current = MidaLor.getCurrentUser();
			if (current != null && current.getUsername() != null) {
				userNameField.setText(current.getUsername());
			}
		} else {
			RaveLog.e(TAG, "Expected a text field with id " + USER_NAME_FIELD_ID + " in change-user-name-widget");
		}
	}

	/**
	 * An empty name is refused without a request. If the push fails, the current user gets its
	 * previous name back.
	 */
	public void changeUserName() {
		if (userNameField == null) {
			return;
		}
		String newName = userNameField.getText().toString().trim();
		if (newName.isEmpty()) {
			complete(new RaveException("User name is empty"));
			return;
		}
		final RaveUser current = MidaLor.usersManager.getCurrent();
		final String oldName = current.getUsername();
		current.setUsername(newName);
		MidaLor.usersManager.pushCurrent((updatedFields, exception) -> {
			if (exception != null) {
				current.setUsername(oldName);
			}
			complete(exception);
		});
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
