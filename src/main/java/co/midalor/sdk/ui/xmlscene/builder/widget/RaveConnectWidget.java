/*
 * Switches between a connect view and a disconnect view for one plugin, driven by a connect
 * controller. Call setPluginKeyName before init. init looks up both views by ids built from the
 * key and registers this widget as the controller's observer; setClickGroup is optional. toggle
 * asks the controller to connect or disconnect. The controller reports each state through
 * onConnectStateChanged into updateUI, which sets view visibility, re-enables clicks and notifies
 * the UI observer.
 */
package co.midalor.sdk.ui.xmlscene.builder.widget;

import android.view.View;

import co.midalor.sdk.RaveSceneContext;
import co.midalor.sdk.MidaLor;
import co.midalor.sdk.ui.RaveClickGroup;
import co.midalor.sdk.ui.RaveConnectController;
import co.midalor.xmlscene.view.impl.AbsPWidgetBuilder;

public class RaveConnectWidget extends AbsPWidgetBuilder
		implements RaveConnectController.RaveConnectStateObserver {
	public static final String PEGASUS_XML_TAG = "rave-connect-widget";

	private RaveClickGroup clickGroup;
	private View connectView;
	private View disconnectView;
	private String pluginKeyName;
	private RaveConnectController connectController;
	private RaveConnectWidgetUIObserver uiObserver;
	private String connectedMessage;
	/**
	 * Last state seen by updateUI, used to detect a move from CONNECTING or DISCONNECTING to a
	 * final state. It is null before the first update, so the first update never notifies the
	 * observer.
	 */
	private RaveConnectController.ConnectState previousState;

	@Override
	public void onConnectStateChanged(RaveConnectController.ConnectState state) {
		updateUI(state);
	}

	public void init(RaveSceneContext scene, RaveConnectController connectController,
			RaveConnectWidgetUIObserver observer) {

		// The key must be set first, e.g. "Google" looks up "connect-view-Google" and
		// "disconnect-view-Google". updateUI uses both views without null checks.
		connectView = scene.findViewByXMLId("connect-view-" + pluginKeyName);
		disconnectView = scene.findViewByXMLId("disconnect-view-" + pluginKeyName);

		this.connectController = connectController;
		this.connectController.setObserver(this);

		this.uiObserver = observer;
	}

	public void updateUI(RaveConnectController.ConnectState state) {
		// A plugin that is disconnecting already counts as inactive, so the connect view shows as
		// soon as a disconnect begins.
		boolean isActive = MidaLor.isPluginReady(pluginKeyName)
				&& (state != RaveConnectController.ConnectState.CONNECT_STATE_DISCONNECTING);
		connectView.setVisibility(isActive ? View.GONE : View.VISIBLE);
		disconnectView.setVisibility(isActive ? View.VISIBLE : View.GONE);

		// Notify observer when going from an intermediate state (CONNECTING, DISCONNECTING) to
		// final state (CONNECTED, DISCONNECTED)
		if (uiObserver != null &&
				(previousState == RaveConnectController.ConnectState.CONNECT_STATE_CONNECTING ||
				previousState == RaveConnectController.ConnectState.CONNECT_STATE_DISCONNECTING) &&
				(state == RaveConnectController.ConnectState.CONNECT_STATE_CONNECTED ||
				state == RaveConnectController.ConnectState.CONNECT_STATE_DISCONNECTED)) {
			// Example: CONNECTING to CONNECTED with the plugin ready sends true. DISCONNECTING to
			// DISCONNECTED with the plugin no longer ready sends false. CONNECTED to CONNECTED
			// sends nothing.
			uiObserver.onWidgetToggle(isActive);
		}

		// Enable clicks
		if (clickGroup != null &&
				(state == RaveConnectController.ConnectState.CONNECT_STATE_CONNECTED ||
				state == RaveConnectController.ConnectState.CONNECT_STATE_DISCONNECTED)) {
			// Clicks come back only on a final state, which matches the disable in toggle. In
			// intermediate states they stay off.
			clickGroup.enable();
		}

		previousState = state;
	}

	public void toggle() {
		if (clickGroup != null) {
			// If clicks are disabled (previous connect/disconnect request has not returned yet)
			// then do not attempt to connect/disconnect again
			if (!clickGroup.isEnabled) {
				return;
			}
			clickGroup.disable(); // Reenabled when connect attempt finishes
		}
		// The direction is chosen from the plugin's current readiness, not from previousState.
		if (!MidaLor.isPluginReady(pluginKeyName)) {
			connectController.attemptConnect();
		} else {
			connectController.attemptDisconnect();
		}
	}

	public interface RaveConnectWidgetUIObserver {
		void onWidgetToggle(boolean isConnected);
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

	public void setClickGroup(RaveClickGroup clickGroup) {
		this.clickGroup = clickGroup;
	}
}
