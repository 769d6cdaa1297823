/*
 * Clears cached user data at SDK lifecycle points, reaching the me manager, access token store,
 * app data keys and DAO session through static SDK accessors; the init and login hooks do nothing.
 */
package co.midalor.sdk.internal.cache;

import android.content.Context;

import co.midalor.sdk.MidaLor;
import co.midalor.sdk.internal.RaveAccessTokenManager;
import co.midalor.sdk.internal.RaveMeManager;
import co.midalor.sdk.internal.core.RaveCoreAuthentication;
import co.midalor.sdk.internal.core.auth.RaveMetaUser;
import co.midalor.sdk.internal.dao.DaoSession;

public class RaveCachePolicy {
	public static String TAG = "RaveCachePolicy";
    private Context context;

	public RaveCachePolicy(Context context) {
		this.context = context;
	}

	public void onRaveInit(){
	}

	public void onLogin() {
	}

	public void onLogout() {
		// clears the me cache, access tokens, app data keys, friends and followers

        RaveMeManager meMgr = MidaLor.getManager().getMeManager();

        meMgr.getCache().clear();

        RaveAccessTokenManager.clearCache(context);
        MidaLor.appDataKeysManager.clearCache();

        // Needs the SDK to be initialized so the mediator already holds a DAO session.
        DaoSession daoSession = MidaLor.getManager().getMediator().getDaoSession();

        daoSession.getFriendDao().deleteAll();
        daoSession.getFollowerDao().deleteAll();
    }

	public void resetForNewUser() {
		// keeps only the current user's cached data and clears access tokens

        RaveMeManager meMgr = MidaLor.getManager().getMeManager();

        // Assumes the authentication manager is a RaveCoreAuthentication with a meta user set.
        RaveMetaUser user = ((RaveCoreAuthentication)((MidaLor.authenticationManager))).getMetaUser();

        // Friend and follower rows stay in place here, unlike in onLogout.
        meMgr.getCache().clearExcept(user.getRaveId());

        RaveAccessTokenManager.clearCache(context);
    }
}
