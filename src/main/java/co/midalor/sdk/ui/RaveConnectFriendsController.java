package co.midalor.sdk.ui;

import co.midalor.sdk.RaveException;
import co.midalor.sdk.MidaLor;

/**
 * Controller class for informing the UI about connect friends status.
 * For instance, the Find Friends button may enable the user to access 
 * contacts from Twitter, Facebook, etc.  You use the
 * RaveConnectFriendsController to allow attempts to access friends
 * for a given provider, check its status, and inform you to update your
 * UI to indicate whether services such as Find Friends are available. 
 * <p/>
 * When the status changes, you use an observer interface to 
 * inform you about the new status.  If Rave's status for accessing 
 * friends changes due to reasons other than your actions (for instance, the 
 * current Rave session ended or the user deleted accounts while
 * using another Rave application), the connect friends controller 
 * informs its observers of the new status.
 */
public class RaveConnectFriendsController extends RaveConnectController 
        implements RaveConnectController.RaveConnectStateObserver {
    private static final String TAG = RaveConnectFriendsController.class.getSimpleName();

    private RaveConnectFriendsStateObserver friendsObserver;
    private boolean downloaded = false;

    /**
     * Connect friends provider status constants.
     */
    public enum RaveFindFriendsState {
        /**
         * Friends are not downloaded.
         */
        FIND_FRIENDS_STATE_NOT_DOWNLOADED,
        /**
         * Currently downloading friends.
         */
        FIND_FRIENDS_STATE_DOWNLOADING,
        /**
         * Friends have been downloaded. 
         */
        FIND_FRIENDS_STATE_DOWNLOADED
    }

    /**
     * Get the downloaded status.
     * @return true if downloaded, false otherwise.
     */
    public boolean getDownloaded() {
        return downloaded;
    }

    /**
     * Observer for all friends connections related status change.
     */
    public interface RaveConnectFriendsStateObserver {
        /**
         * Observer for all friends connection related status change.
         * @param state The current state of the friends provider, such as downloaded.
         */
        void onFindFriendsStateChanged(RaveFindFriendsState state);
    }
    
    /**
     * Registers itself as the connect-state observer, so the base class's connect state changes
     * reach onConnectStateChanged and become find-friends states.
     */
    public RaveConnectFriendsController(String name) {
        super(name);
        setObserver(this);
    }
    
    /**
     * Set the observer for friends connection related status changes and connect state changes.
     * <p/>
     * Use this method to tell the controller which observe to send friends state updates to.
     * Using your MidaLorView subclass should automatically set the observer, so you only 
     * need to call this if you aren't using the built-in menu.  This also makes a call
     * to onFindFriendsStateChanged to update the client with the current state,
     * but if you are using MidaLorView it should set an observer upon creation
     * and have an appropriate state when it displays.
     * @param observer The object that implements the RaveConnectFriendsStateObserver interface to receive state updates.
     */
    public void setFriendsObserver(RaveConnectFriendsStateObserver observer) {
        friendsObserver = observer;
        if (friendsObserver == null) {
            return;
        }
        // With no connect plugin for this key, the controller is marked disabled, which makes
        // attemptGetFriends and attemptForgetFriends no-ops, and a new observer is told friends
        // are not downloaded.
        if (MidaLor.authenticationManager.getConnectPlugin(pluginKeyName) == null) {
            disabled = true;
            friendsObserver.onFindFriendsStateChanged(RaveFindFriendsState.FIND_FRIENDS_STATE_NOT_DOWNLOADED);
            return;
        }
        
        // The downloaded flag is taken from whether friend sync is already enabled for the
        // provider, so a new observer starts from the stored sync state.
        if (MidaLor.contactsManager.isFriendSyncEnabled(pluginKeyName)) {
            downloaded = true;
            friendsObserver.onFindFriendsStateChanged(RaveFindFriendsState.FIND_FRIENDS_STATE_DOWNLOADED);
        } else {
            downloaded = false;
            friendsObserver.onFindFriendsStateChanged(RaveFindFriendsState.FIND_FRIENDS_STATE_NOT_DOWNLOADED);
        }
        if (autoUpdate) {
            updateConnectState();
        }
    }

    /**
     * Remove locally downloaded friends for the given provider.
     */
    public void removeFriendsFromProvider() {
        // The flag is cleared even with no observer; the sync is stopped and the state reported
        // only when an observer is set.
        downloaded = false;
        if (friendsObserver == null) {
            return;
        }
        MidaLor.contactsManager.stopFriendSyncFor(pluginKeyName);
        friendsObserver.onFindFriendsStateChanged(RaveFindFriendsState.FIND_FRIENDS_STATE_NOT_DOWNLOADED);
    }

    /**
     * Initiate friends download for the provider.
     */
    public void syncFriends() {
        MidaLor.contactsManager.startFriendSyncFor(pluginKeyName, (RaveException error) -> {
            // Progress is dismissed on both success and error. An error reverts to not downloaded,
            // so a later attemptGetFriends can try again.
            MidaLor.getProgress().dismiss();

            if (error != null) {
                downloaded = false;
                if (friendsObserver != null) {
                    friendsObserver.onFindFriendsStateChanged(RaveFindFriendsState.FIND_FRIENDS_STATE_NOT_DOWNLOADED);
                }
                return;
            }
            downloaded = true;
            if (friendsObserver != null) {
                friendsObserver.onFindFriendsStateChanged(RaveFindFriendsState.FIND_FRIENDS_STATE_DOWNLOADED);
            }
        });
    }

    /**
     * Attempt to download friends for this provider.  If you are not connected to the provider,
     * the connector display starts and enables you authenticate with the provider.
     */
    public void attemptGetFriends() {
        if (disabled) {
            return;
        }
        if (downloaded) {
            return;
        }

        // When signed in to Rave but the provider is not ready, it connects first. The download
        // then starts from the CONNECTED branch of onConnectStateChanged, which calls syncFriends
        // if sync is not yet enabled.
        if (MidaLor.isAuthenticated()
                && !MidaLor.authenticationManager.lastKnownReadinessOf(pluginKeyName)) {
            attemptConnect();
            return;
        }

        // DOWNLOADING is reported before the sync starts. The sync callback later reports
        // DOWNLOADED or NOT_DOWNLOADED.
        if (friendsObserver != null) {
            friendsObserver.onFindFriendsStateChanged(RaveFindFriendsState.FIND_FRIENDS_STATE_DOWNLOADING);
        }
        syncFriends();
    }

    /**
     * Attempt to disconnect currently downloaded friends for this provider.
     */
    public void attemptForgetFriends() {
        if (disabled) {
            return;
        }
        if (!downloaded) {
            return;
        }
        // When signed in, the provider is disconnected, and the DISCONNECTED branch below removes
        // the friends. Otherwise the local friends are removed directly.
        if (MidaLor.isAuthenticated()) {
            attemptDisconnect();
        } else {
            removeFriendsFromProvider();
        }
    }

    @Override
    public void onConnectStateChanged(ConnectState state) {
        // Disabled is set before the observer check, so it sticks even with no observer. Nothing
        // in this class resets it to false.
        if (state == ConnectState.CONNECT_STATE_DISABLED) {
            disabled = true;
        }
        if (friendsObserver == null) {
            return;
        }
        if (state == ConnectState.CONNECT_STATE_CONNECTING) {
            friendsObserver.onFindFriendsStateChanged(RaveFindFriendsState.FIND_FRIENDS_STATE_DOWNLOADING);
        } else if (state == ConnectState.CONNECT_STATE_CONNECTED) {
            // A sync not yet enabled is started, and its callback reports the result. Otherwise
            // friends are already synced, so the state is reported at once.
            if (! MidaLor.contactsManager.isFriendSyncEnabled(pluginKeyName)) {
                syncFriends();
                return;
            } else {
                MidaLor.getProgress().dismiss();
                downloaded = true;
                friendsObserver.onFindFriendsStateChanged(RaveFindFriendsState.FIND_FRIENDS_STATE_DOWNLOADED);
            }
        } else if (state == ConnectState.CONNECT_STATE_DISCONNECTED) {
            downloaded = false;
            removeFriendsFromProvider();
        }
    }
}
