package co.midalor.sdk.internal.config;

/**
 * A source of RaveSettings values, read once at initialization.
 */
public interface SettingsLoader {
	void loadSettings();
}
