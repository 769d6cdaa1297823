package co.midalor.sdk.core;

/**
 * An achievement of the current application and whether the current user has unlocked it.
 */
public interface RaveAchievement {

    String getKey();

    String getName();

    String getDescription();

    String getImageUrl();

    boolean isUnlocked();
}
