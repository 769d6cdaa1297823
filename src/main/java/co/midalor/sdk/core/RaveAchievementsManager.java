package co.midalor.sdk.core;

import co.midalor.sdk.RaveCompletionListener;

import java.util.List;

/**
 * Achievements of the current application. The getters read the local cache, which
 * updateAchievements refreshes from the server.
 */
public interface RaveAchievementsManager {

    RaveAchievement getAchievementByKey(String key);

    List<RaveAchievement> getAchievements();

    void updateAchievements(RaveCompletionListener listener);

    void unlockAchievement(String achievementKey, RaveCompletionListener listener);
}
