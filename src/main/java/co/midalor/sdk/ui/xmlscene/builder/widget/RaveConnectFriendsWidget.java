package co.midalor.sdk.ui.xmlscene.builder.widget;

import android.text.TextUtils;
import android.view.View;

import co.midalor.sdk.RaveSceneContext;
import co.midalor.sdk.core.RaveToast;
import co.midalor.sdk.ui.RaveConnectFriendsController;
import co.midalor.sdk.ui.RaveConnectFriendsController.RaveFindFriendsState;
import co.midalor.xmlscene.view.impl.AbsPWidgetBuilder;

/**
 * Finds and forgets the friends of one connect plugin through a RaveConnectFriendsController.
 * setPluginKeyName (or the pluginKeyName attribute) must come first; then, once the scene is
 * built, init looks up "find-friends-view-" and "forget-friends-view-" followed by the key name
 * and shows the one that fits the friends state. Taps on the "toggle" action find the friends, or
 * forget them once downloaded. connectedMessage is kept for the scene, as in RaveConnectWidget.
 */
public class RaveConnectFriendsWidget extends AbsPWidgetBuilder
		implements RaveConnectFriendsController.RaveConnectFriendsStateObserver {
	public static final String PEGASUS_XML_TAG = "rave-connect-friends-widget";

	private String pluginKeyName;
	private String connectedMessage;
	private String contactsAddedMessage;
	private RaveSceneContext scene;
	private RaveConnectFriendsController friendsController;
	private View findFriendsView;
	private View forgetFriendsView;
	private RaveFindFriendsState previousState;

	public RaveConnectFriendsWidget() {
		// Taps before init have no controller to go to and are ignored.
		addOnTapListener("toggle", v -> toggle());
	}

	/**
	 * The controller reports the current state at once, so the views are set up on return. Either
	 * view may be missing.
	 */
	public void init(RaveSceneContext scene) {
		this.scene = scene;
		findFriendsView = scene.findViewByXMLId("find-friends-view-" + pluginKeyName);
		forgetFriendsView = scene.findViewByXMLId("forget-friends-view-" + pluginKeyName);
		friendsController = new RaveConnectFriendsController(pluginKeyName);
		friendsController.setFriendsObserver(this);
	}

	public void toggle() {
		if (friendsController == null) {
			return;
		}
		if (friendsController.getDownloaded()) {
			friendsController.attemptForgetFriends();
		} else {
			friendsController.attemptGetFriends();
		}
	}

	/**
	 * Both views are disabled while friends download. A download that ends in DOWNLOADED shows
	 * contactsAddedMessage, localized, as a toast.
	 */
	@Override
	public void onFindFriendsStateChanged(RaveFindFriendsState state) {
		boolean downloaded = state == RaveFindFriendsState.FIND_FRIENDS_STATE_DOWNLOADED;
		boolean downloading = state == RaveFindFriendsState.FIND_FRIENDS_STATE_DOWNLOADING;
		if (findFriendsView != null) {
			findFriendsView.setVisibility(downloaded ? View.GONE : View.VISIBLE);
			findFriendsView.setEnabled(!downloading);
		}
		if (forgetFriendsView != null) {
			forgetFriendsView.setVisibility(downloaded ? View.VISIBLE : View.GONE);
			forgetFriendsView.setEnabled(!downloading);
		}
		if (previousState == RaveFindFriendsState.FIND_FRIENDS_STATE_DOWNLOADING && downloaded
				&& !TextUtils.isEmpty(contactsAddedMessage) && scene != null) {
			RaveToast.showToast(scene.getContext(), scene.getLocalizedString(contactsAddedMessage).toString());
		}
		previousState = state;
	}

	public RaveConnectFriendsController getFriendsController() {
		return friendsController;
	}

	public String getPluginKeyName() {
		return pluginKeyName;
	}

	public void setPluginKeyName(String pluginKeyName) {
		this.pluginKeyName = pluginKeyName;
	}

	public String getConnectedMessage() {
		return connectedMessage;
	}

	public void setConnectedMessage(String connectedMessage) {
		this.connectedMessage = connectedMessage;
	}

	public String getContactsAddedMessage() {
		return contactsAddedMessage;
	}

	public void setContactsAddedMessage(String contactsAddedMessage) {
		this.contactsAddedMessage = contactsAddedMessage;
	}
}
