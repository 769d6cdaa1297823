/*
 * Exposes the current user's achievements: lookups read synchronously from the cached "me" data, a
 * refresh asks the me-manager to fetch them and report to the caller's listener, and an unlock
 * sends a PUT to the server, then repeats the unlock on each plugin named in the achievements
 * mirror setting. Every public method checks initialization first.
 */
package co.midalor.sdk.internal.core;

import android.content.Context;

import co.midalor.sdk.RaveCompletionListener;
import co.midalor.sdk.RaveSettings;
import co.midalor.sdk.MidaLor;
import co.midalor.sdk.connect.RaveConnectPlugin;
import co.midalor.sdk.core.RaveAchievement;
import co.midalor.sdk.core.RaveAchievementsManager;
import co.midalor.sdk.internal.RaveSafeCallbackExecutor;
import co.midalor.sdk.internal.cache.RaveMeCache;
import co.midalor.sdk.internal.dao.Achievement;
import co.midalor.util.logger.RaveLog;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

public class RaveAchievementsManagerImpl extends RaveCoreSupport implements RaveAchievementsManager {

    private static final String TAG = "RaveAchievementsManager";

    public RaveAchievementsManagerImpl(Context context) {
        super(context);
    }

    @Override
    public RaveAchievement getAchievementByKey(String key) {
        assertInitialized();
        Achievement achievement = MidaLor.getManager().getMeManager().getCache().loadAchievementByKey(key);
        // A key with no cached entry yields null rather than an exception.
        if(achievement == null) {
            return null;
        }
        return new RaveAchievementImpl(achievement);
    }

    @Override
    public List<RaveAchievement> getAchievements() {
        assertInitialized();

        RaveMeCache cache = MidaLor.getManager().getMeManager().getCache();
        List<Achievement> achievements = cache.loadAchievements();

        ArrayList<RaveAchievement> raveAchievements = new ArrayList<>();
        // Each call builds a new list of wrappers; an empty cache gives an empty list.
        for (Achievement a : achievements) {
            raveAchievements.add(new RaveAchievementImpl(a));
        }

        return raveAchievements;
    }

    @Override
    public void updateAchievements(RaveCompletionListener listener) {
        assertInitialized();

        // The callback is installed before the fetch starts so the fetch's completion reaches this
        // listener; it replaces any callback the me-manager already held.
        MidaLor.getManager().getMeManager().setOperationCallback(
                createCompletionCallback(TAG, listener));

        MidaLor.getManager().getMeManager().getAchievements();
    }

    @Override
    public void unlockAchievement(String achievementKey, RaveCompletionListener listener) {
        assertInitialized();

        final RaveCompletionListener safeListener =
                RaveSafeCallbackExecutor.safeExecuteOnSameThread(TAG, listener);

        // The key fills the path, so "first_win" becomes "/me/application/achievements/first_win";
        // the body is null.
        Request.Builder req =
                getServerGateway().createJSONPUTRequest(String.format(PATH_ME_APPLICATION_ACHIEVEMENTS,
                        achievementKey), null);
        // The request is only queued, so the mirroring below runs before the server answers and
        // whatever it answers; the listener receives just the error.
        getServerGateway().queueRequest(req, (data, error) -> safeListener.onComplete(error));

        // mirror unlocks to plugins
        List<String> pluginNames = RaveSettings.getAsList(RaveSettings.DataMirror.Achievements);
        if (pluginNames != null) {
            for (String pluginKeyName : pluginNames) {
                RaveConnectPlugin plugin =
                        (RaveConnectPlugin) MidaLor.authenticationManager.getConnectPlugin(pluginKeyName);
                // A missing plugin is logged and skipped so the remaining plugins still get the
                // unlock.
                if (plugin == null) {
                    RaveLog.e(TAG, "Listed mirror plugin for achievements is not found [" +
                            pluginKeyName + "]");
                    continue;
                }

                // A null listener means plugin results never reach the caller.
                plugin.mirrorUnlockAchievement(achievementKey, null);
            }
        }
    }

    private static final String PATH_ME_APPLICATION_ACHIEVEMENTS = "/me/application/achievements/%s";
}
