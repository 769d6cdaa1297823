package co.midalor.sdk.internal.core;

import co.midalor.sdk.core.RaveAchievement;
import co.midalor.sdk.internal.dao.Achievement;

/**
 * Read-only view over one stored achievement. Each getter reads the row when called.
 */
public class RaveAchievementImpl implements RaveAchievement {

    private final Achievement achievement;

    public RaveAchievementImpl(Achievement achievement) {
        this.achievement = achievement;
    }

    @Override
    public String getKey() {
        return achievement.getKey();
    }

    @Override
    public String getName() {
        return achievement.getName();
    }

    @Override
    public String getDescription() {
        return achievement.getDescription();
    }

    @Override
    public String getImageUrl() {
        return achievement.getImageUrl();
    }

    @Override
    public boolean isUnlocked() {
        // A null flag counts as locked.
        return Boolean.TRUE.equals(achievement.getUnlocked());
    }
}
