package co.midalor.sdk;

import android.text.TextUtils;

import co.midalor.sdk.internal.RaveSystemManager;
import co.midalor.util.logger.RaveLog;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;

public class RaveSettings {

	public enum SettingType {
		STRING,
		BOOLEAN,
		INTEGER,
		LIST
	}

	/**
	 * Implementations signal rejection by throwing; returning normally means the value is
	 * accepted.
	 */
	public static interface RaveSettingValidator {
		public void validate(String name, String value) throws RaveSettingException;
	}

	/**
	 * Unchecked, so the throws clauses in this class do not force callers to catch it.
	 */
	public static class RaveSettingException extends RuntimeException {

		private static final long serialVersionUID = 3210731602089257136L;

		public RaveSettingException(String name) {
			super(name);
		}
	}

	/**
	 * value is null while unset; the outer class reads and writes it directly.
	 */
	public static class RaveSetting {

		private SettingType type;
		private boolean required;
		private String defaultValue;
		private RaveSettingValidator[] validators;
		private String value;

		public RaveSetting(SettingType type, boolean required, String defaultValue, RaveSettingValidator... validators) {
			this.type = type;
			this.required = required;
			this.defaultValue = defaultValue;
			this.validators = validators;
			this.value = null;
		}

		public SettingType getType() {
			return type;
		}

		public boolean isRequired() {
			return required;
		}

		public String getDefaultValue() {
			return defaultValue;
		}

		public RaveSettingValidator[] getValidators() {
			return validators;
		}
	}

	public static interface RaveSettingListener {
		public void onSettingChanged(String name, String newValue);
	}

	// Validators


	public static class NumericRangeValidator implements RaveSettingValidator {

		private int off = -1;
		private boolean offDefined = false;
		private int min = 0;
		private int max = 0;

		/**
		 * Create a numeric range validator. Will allow any number between min and max
		 * @param min  minimum allowed numeric value
		 * @param max  maximum allowed numeric value
		 */
		public NumericRangeValidator(int min, int max) {
			this.min = min;
			this.max = max;
		}

		/**
		 * Create a numeric range validator that also has a specialized off value
		 * @param off  reserved numeric value that disables the setting
		 * @param min  minimum integer value allowed
		 * @param max  maximum integer value allowed
		 */
		public NumericRangeValidator(int off, int min, int max) {
			this.offDefined = true;
			this.off = off;
			this.min = min;
			this.max = max;
		}

		@Override
		public void validate(String name, String value) throws RaveSettingException {
			// The range is inclusive and the off value bypasses it. With (0, 3600, 86400): 0
			// passes, 1800 fails, 3600 and 86400 pass. Non-numeric text throws
			// NumberFormatException here, not a RaveSettingException.
			int iValue = Integer.parseInt(value);
			if (offDefined && iValue == off)
				return; // If a specialized off value is found, we can quit now
			if (iValue < min || iValue > max)
				throw createValidationException(name, value, "between "+min+" and "+max+(offDefined? " or "+off+" to disable ":""));
		}
	}

	public static class StringArrayValidator implements RaveSettingValidator {

		private String[] validValues;

		/**
		 * Create a string array validator
		 * @param validValues  an array of strings that this validator will validate. Any other string will result in an exception being thrown.
		 */
		public StringArrayValidator(String... validValues) {
			this.validValues = validValues;
		}

		@Override
		public void validate(String name, String value) throws RaveSettingException {
			boolean found = false;
			for (String v : validValues) {
				// Matching ignores case, but the caller's text is what gets stored, e.g. "ERROR"
				// passes for LogLevel and stays "ERROR".
				if (v.equalsIgnoreCase(value)) {
					found = true;
					break;
				}
			}
			if (!found) {
				StringBuilder buf = new StringBuilder();
				for (int i = 0; i < validValues.length; ++i) {
					if (i > 0)
						buf.append(", ");
					buf.append(validValues[i]);
				}
				// The message lists the accepted values, e.g. "quiet, error, warn, info, verbose,
				// debug". An empty validValues array rejects every value.
				throw createValidationException(name, value, buf.toString());
			}
		}
	}

	public static class URLValidator implements RaveSettingValidator {

		private boolean requireSSL;
		private boolean allowEndingSlash;

		/**
		 * Create a URL validator
		 * @param requireSSL  when true, will ensure URL is "https". when false allows "https" or "http" schemes. Exception is when a host name is "127.0.0.1", which is always valid if the host matches.
		 * @param allowEndingSlash  when true, will allow URLs ending in a trailing slash "/". When false, any trailing slashes will result in an exception being thrown.
		 */
		public URLValidator(boolean requireSSL, boolean allowEndingSlash) {
			this.requireSSL = requireSSL;
			this.allowEndingSlash = allowEndingSlash;
		}

		@Override
		public void validate(String name, String value) throws RaveSettingException {
			try {
				URL url = new URL(value);
				String host = url.getHost();
				if (requireSSL) {
					// We allow for testing individual services over localhost with http only
					if (!value.toLowerCase(Locale.US).startsWith("https") && !host.equals("127.0.0.1"))
						throw createValidationException(name, value, "a valid URL starting with https");
				}
				if (value != null && value.length() > 0 && !allowEndingSlash && value.charAt(value.length() - 1) == '/')
					throw createValidationException(name, value, "a valid URL not ending in /");
			} catch (MalformedURLException e) {
				throw createValidationException(name, value, "a valid URL");
			}
		}
	}

	/**
	 * Add check to ensure that the SDK has not been initialized when the setting is set
	 */
	public static class PostInitValidator implements RaveSettingValidator {

		@Override
		public void validate(String name, String value) throws RaveSettingException {
			// Rejects every value once the SDK is initialized, even one equal to the current
			// value.
			if (RaveSystemManager.isInitializedInternal())
				throw createAlreadyInitializedException(name);
		}
	}

	static class ReadOnlyValidator implements RaveSettingValidator {

		@Override
		public void validate(String name, String value) throws RaveSettingException {
			// Accepts only the current effective value, compared ignoring case; when nothing is
			// set this is the default.
			if (!get(name).equalsIgnoreCase(value))
				throw new RaveSettingException("RaveSetting "+name+" may not be modified");
		}
	}

	public static class RaveServerDomainValidator implements RaveSettingValidator {

		@Override
		public void validate(String name, String value) throws RaveSettingException {
			try {
				URL url = new URL(value);
				String host = url.getHost();
				// These are suffix matches on the host, so any host ending in "localhost" is
				// recognized as well. A well-formed URL is never rejected here; only a malformed
				// URL throws.
				if ( !host.endsWith("social-eng.example") && !host.endsWith("social-api.example") &&
					 !host.endsWith("localhost") && !host.equals("127.0.0.1") ) {
					// Unrecognized server domains are only logged, not rejected
					RaveLog.e("MidaLor", "The Rave Server URL ["+value+"] is not using a recognized server domain");
				}
			} catch (MalformedURLException e) {
				throw createValidationException(name, value, "a valid URL");
			}
		}
	}

	public static class RaveCALTypeValidator implements RaveSettingValidator {

		@Override
		public void validate(String name, String value) throws RaveSettingException {
			// The comparison is case-sensitive, unlike StringArrayValidator, so "Default" is
			// rejected.
			if (!value.equals("subscription") && !value.equals("default"))
				throw  createValidationException(name, value, "must be either 'subscription' or 'default'");
		}
	}

	public static class UUIDValidator implements RaveSettingValidator {

		@Override
		public void validate(String name, String value) throws RaveSettingException {
			// Requires exactly 32 characters, so the dashed 36-character form is rejected. Length
			// is checked first so the two failures give different messages.
			if (value.length() != 32)
				throw createValidationException(name, value, "a valid UUID length");
			// Only lowercase hex passes; uppercase A-F is rejected.
			if (!value.matches("[0-9a-f]*"))
				throw createValidationException(name, value, "hexadecimal");
		}
	}

	/**
	 * Always throws an unsupported exception
	 */
	public static class UnsupportedSettingValidator implements RaveSettingValidator {

		private String errorText;

		public UnsupportedSettingValidator(String errorText) {
			this.errorText = errorText;
		}

		@Override
		public void validate(String name, String value) throws RaveSettingException {
			// Every non-null set attempt throws, with errorText appended to the message.
			throw createUnsupportedSettingException(name, errorText);
		}
	}

	// Definitions

	public static void addSetting(String primaryName, String fallbackName, RaveSetting setting) {
		// Keys are stored lower-cased so every lookup, which lower-cases the caller's name, is
		// case-insensitive. Primary and fallback names map to the same RaveSetting instance, so a
		// value set through either name is seen through both.
		settings.put(primaryName.toLowerCase(), setting);
		if (fallbackName != null) {
			settings.put(fallbackName.toLowerCase(), setting);
			// Keyed by the lower-cased fallback name, but the value keeps the primary name's
			// original case for use in messages and listener redirection.
			fallbackToPrimaryKeys.put(fallbackName.toLowerCase(), primaryName);
			warnedFallback.put(fallbackName.toLowerCase(), false);
		}
	}

	/**
	 * Names are stored exactly as passed, without lower-casing, and the fallback reuses the
	 * primary's RaveSetting instance.
	 */
	private static void addExtraFallback(String primaryName, String fallbackName) {
		RaveSetting setting = settings.get(primaryName);
		settings.put(fallbackName, setting);
		fallbackToPrimaryKeys.put(fallbackName, primaryName);
	}

	private static HashMap<String, RaveSetting> settings;
	private static HashMap<String, List<RaveSettingListener>> listeners;
	private static HashMap<String, String> fallbackToPrimaryKeys;
	private static HashMap<String, Boolean> warnedFallback;

	static {
		settings = new HashMap<String, RaveSetting>();
		listeners = new HashMap<String, List<RaveSettingListener>>();
		fallbackToPrimaryKeys = new HashMap<String, String>();
		warnedFallback = new HashMap<String, Boolean>();
		addSetting(General.ApplicationID, null, new RaveSetting(SettingType.STRING, true, null, new UUIDValidator()));
		addSetting(General.ServerURL, null, new RaveSetting(SettingType.STRING, true, null, new URLValidator(true, true), new RaveServerDomainValidator()));
		// The default 21600 lies inside 3600..86400; 0 is the off value that passes outside the
		// range.
		addSetting(General.AutoSyncInterval, null, new RaveSetting(SettingType.INTEGER, false, "21600", new NumericRangeValidator(0, 3600, 86400)));
		addSetting(General.AutoGuestLogin, null, new RaveSetting(SettingType.BOOLEAN, false, "true", new PostInitValidator()));
		addSetting(General.AutoCrossAppLogin, null, new RaveSetting(SettingType.BOOLEAN, false, "true", new PostInitValidator()));
		addSetting(General.AutoInstallConfigUpdates, null, new RaveSetting(SettingType.BOOLEAN, false, "true"));
		addSetting(General.LogLevel, null, new RaveSetting(SettingType.STRING, false, "error", new StringArrayValidator("quiet", "error", "warn", "info", "verbose", "debug")));
		addSetting(General.AllowForceDisconnect, null, new RaveSetting(SettingType.BOOLEAN, false, "false"));
		// With only two arguments there is no off value, and 0 passes because it is the lower
		// bound.
		addSetting(General.NetworkTimeout, null, new RaveSetting(SettingType.INTEGER, false, "30000", new NumericRangeValidator(0, 60000)));
		addSetting(General.ConfigUpdateInterval, null, new RaveSetting(SettingType.INTEGER, false, "21600", new NumericRangeValidator(0, 3600, 86400)));
		addSetting(General.ThirdPartySource, null, new RaveSetting(SettingType.STRING, false, null));
		addSetting(General.DefaultResourcesPath, null, new RaveSetting(SettingType.STRING, false, null));
		addSetting(General.AutoSendGiftOnGrantedRequest, null, new RaveSetting(SettingType.BOOLEAN, false, "true"));
		addSetting(General.SceneServerHost, null, new RaveSetting(SettingType.STRING, false, null, new URLValidator(false, false)));
		// The default list is stored as one comma-joined string, "Facebook,Google,Phonebook", and
		// is split again by getAsList.
		addSetting(General.AutoSyncFriends, null, new RaveSetting(SettingType.LIST, false, TextUtils.join(",", Arrays.asList("Facebook", "Google", "Phonebook"))));
		addSetting(WelcomeBackToast.ShowOnAppStartup, null, new RaveSetting(SettingType.BOOLEAN, false, "true"));
		addSetting(WelcomeBackToast.ShowOnAuthentication, null, new RaveSetting(SettingType.BOOLEAN, false, "true"));
		addSetting(WelcomeBackToast.ShowOnPersonalization, null, new RaveSetting(SettingType.BOOLEAN, false, "true"));
		addSetting(UI.HidesRaveElements, null, new RaveSetting(SettingType.BOOLEAN, false, "false"));
		addSetting(Facebook.ApplicationId, null, new RaveSetting(SettingType.STRING, false, null));
		addSetting(Facebook.ReadPermissions, null, new RaveSetting(SettingType.STRING, false, "public_profile,email,user_friends"));
		addSetting(Facebook.AlwaysUseLiveContacts, null, new RaveSetting(SettingType.BOOLEAN, false, "false", new PostInitValidator()));
		addSetting(Facebook.AppInviteURL, null, new RaveSetting(SettingType.STRING, false, null));
		addSetting(Facebook.AppEventsEnabled, null, new RaveSetting(SettingType.BOOLEAN, false, "false", new PostInitValidator()));
		addSetting(Facebook.ContactSyncLists, null, new RaveSetting(SettingType.LIST, false, "global._friend,global._follow"));
		addSetting(Google.ClientID, null, new RaveSetting(SettingType.STRING, false, null));
		addSetting(Google.BackendClientID, null, new RaveSetting(SettingType.STRING, false, null));
		addSetting(Google.ReadPermissions, null, new RaveSetting(SettingType.LIST, false, TextUtils.join(",", Arrays.asList("contacts", "email"))));
		addSetting(Google.ContactSyncLists, null, new RaveSetting(SettingType.LIST, false, "global._friend,global._follow"));
		addSetting("RaveGplusShareContentURL", null, new RaveSetting(SettingType.STRING, false, null));
		addSetting(Phonebook.ContactSyncLists, null, new RaveSetting(SettingType.LIST, false, "global._follow"));
		addSetting(IOS.InitGameCenterOnStartUp, null, new RaveSetting(SettingType.BOOLEAN, false, "false", new PostInitValidator()));
		addSetting(IOS.BundleName, null, new RaveSetting(SettingType.STRING, false, null));
		addSetting(IOS.UseIDFAForDeviceID, null, new RaveSetting(SettingType.BOOLEAN, false, "false"));
		addSetting(Android.UseDialogOverlay, null, new RaveSetting(SettingType.BOOLEAN, false, "true"));
		addSetting(Android.MergeAnonOnDeferredCAL, null, new RaveSetting(SettingType.BOOLEAN, false, "true"));
		addSetting(Android.SkipPermissionChecks, null, new RaveSetting(SettingType.BOOLEAN, false, "false"));
		addSetting(DataMirror.Achievements, null, new RaveSetting(SettingType.LIST, false, null));
		addSetting(DataMirror.Leaderboards, null, new RaveSetting(SettingType.LIST, false, null));
		addSetting(General.ContactsUpdateInterval, null, new RaveSetting(SettingType.INTEGER, false, "21600", new NumericRangeValidator(0, 3600, 86400)));
		addSetting(General.CALMode, null, new RaveSetting(SettingType.STRING, false, "default", new RaveCALTypeValidator()));

		// Mark all the fallback settings as not yet warned
		for (String key : fallbackToPrimaryKeys.keySet()) {
			warnedFallback.put(key, false);
		}
	}

	private static void legacyWarning(String fallbackName) {
		String primaryName = fallbackToPrimaryKeys.get(fallbackName.toLowerCase());
		// Warns at most once per fallback name for the life of the process; primary names have no
		// mapping and are ignored. reset() does not clear these flags.
		if (primaryName != null && !warnedFallback.get(fallbackName.toLowerCase())) {
			warnedFallback.put(fallbackName.toLowerCase(), true);
			RaveLog.w("RaveSettings", "Found deprecated key " + fallbackName + ", please use " + primaryName + " instead");
		}
	}

	/**
	 * Sets the SDK setting with the designated name to the given value
	 *
	 * @param name	The name of the setting
	 * @param value	The value of the setting - if null set it back to default
	 * @throws RaveSettingException  if setting can not be set, if the setting is not valid on this platform, or if the SDK is already initialized
	 */
	public static void set(String name, String value) throws RaveSettingException {
		legacyWarning(name);
		checkExistance(name);
		RaveSetting setting = settings.get(name.toLowerCase());
		// Null means "back to default": the stored value is cleared and listeners receive the
		// default, which may itself be null. Validators are not run on this path, so even an
		// UnsupportedSettingValidator does not block clearing.
		if (value == null) {
			if (setting.isRequired())
				throw createRequiredSettingNullException(name);
			setting.value = null;
			fireSettingChange(name, setting.getDefaultValue());
		}
		else {
			// Type is checked before the validators run, so range validators that call
			// Integer.parseInt only ever see parsable text; otherwise a NumberFormatException
			// would escape instead of a RaveSettingException.
			checkType(name, value);
			validate(name, value);
			// The value is stored only after every validator has passed, so a rejected value
			// leaves the previous value in place and no listener fires.
			setting.value = value;
			fireSettingChange(name, value);
		}
	}

	/**
	 * Sets the SDK setting to the given boolean value
	 *
	 * @param name	The name of the setting
	 * @param value	The boolean value of the setting
	 * @throws RaveSettingException  if setting can not be set, if the setting is not valid on this platform, or if the SDK is already initialized, or if the setting is not a boolean
	 */
	public static void set(String name, boolean value) throws RaveSettingException {
		legacyWarning(name);
		checkExistance(name);
		RaveSetting setting = settings.get(name.toLowerCase());
		if (setting.getType() == SettingType.BOOLEAN) {
			// Boolean.toString yields only "true" or "false", which always pass checkType, so only
			// the validators are run.
			String val = Boolean.toString(value);
			validate(name, val);
			setting.value = val;
			fireSettingChange(name, val);
		}
		else
			throw createInvalidTypeGetException(name, "boolean");
	}

	/**
	 * Sets the SDK setting to the given integer value
	 *
	 * @param name	The name of the setting
	 * @param value	The integer value of the setting
	 * @throws RaveSettingException  if setting can not be set, if the setting is not valid on this platform, or if the SDK is already initialized, or if the setting is not an integer
	 */
	public static void set(String name, int value) throws RaveSettingException {
		legacyWarning(name);
		checkExistance(name);
		RaveSetting setting = settings.get(name.toLowerCase());
		// BOOLEAN settings also accept integers, stored as decimal text. Only 0 and 1 are
		// accepted for them; set(name, 2) throws and leaves the previous value in place.
		if ((setting.getType() == SettingType.INTEGER) || (setting.getType() == SettingType.BOOLEAN)) {
			String val = Integer.toString(value);
			checkType(name, val);
			validate(name, val);
			setting.value = val;
			fireSettingChange(name, val);
		}
		else
			throw createInvalidTypeGetException(name, "integer");
	}

	/**
	 * Returns the value of the SDK setting with the designated name
	 *
	 * @param name	The name of the setting
	 * @return	The value of the setting, or the default if it is not set
	 * @throws RaveSettingException  if setting does not exist in the SDK or if the setting is not valid on this platform
	 */
	public static String get(String name) throws RaveSettingException {
		checkExistance(name);
		RaveSetting setting = settings.get(name.toLowerCase());
		// A null value means unset; the default, which may also be null, is returned instead.
		String value = setting.value;
		if (value == null)
			value = setting.getDefaultValue();
		return value;
	}

	/**
	 * Returns the value of the SDK setting as a boolean
	 *
	 * @param name	The name of the setting
	 * @return	The boolean value of the setting or the default if it is not set
	 * @throws RaveSettingException  if setting does not exist in the SDK, if the setting is not valid on this platform, or if the setting is not a boolean
	 */
	public static boolean getAsBoolean(String name) throws RaveSettingException {
		checkExistance(name);
		RaveSetting setting = settings.get(name.toLowerCase());
		if (setting.getType() != SettingType.BOOLEAN)
			throw createInvalidTypeGetException(name, "boolean");
		String value = setting.value;
		if (value == null)
			value = setting.getDefaultValue();
		// The accepted words match those checkType allows on set, ignoring case. Every BOOLEAN
		// setting is registered with a non-null default, so value is non-null here.
		if (value.equalsIgnoreCase("true") || value.equalsIgnoreCase("yes") || value.equalsIgnoreCase("1")) {
			return true;
		}
		else if (value.equalsIgnoreCase("false") || value.equalsIgnoreCase("no") || value.equalsIgnoreCase("0")) {
			return false;
		}
		else
			throw createInvalidTypeGetException(name, "boolean");
	}

	/**
	 * Returns the value of the SDK setting as an integer
	 *
	 * @param name	The name of the setting
	 * @return	The integer value of the setting or the default if it is not set
	 * @throws RaveSettingException  if setting does not exist in the SDK, if the setting is not valid on this platform, or if the setting is not an integer
	 */
	public static int getAsInteger(String name) throws RaveSettingException {
		checkExistance(name);
		RaveSetting setting = settings.get(name.toLowerCase());
		if (setting.getType() != SettingType.INTEGER)
			throw createInvalidTypeGetException(name, "integer");
		String value = setting.value;
		if (value == null)
			value = setting.getDefaultValue();
		try {
			// A malformed stored or default value is reported as a type error rather than a
			// NumberFormatException.
			return Integer.parseInt(value);
		} catch (NumberFormatException e) {
			throw createInvalidTypeGetException(name, "integer");
		}
	}

	/**
	 * Returns the value of the SDK setting as a list
	 *
	 * @param name	The name of the setting
	 * @return	The list value of the setting or the default if it is not set
	 * @throws RaveSettingException  if setting does not exist in the SDK, if the setting is not valid on this platform, or if the setting is not a list
	 */
	public static List<String> getAsList(String name) throws RaveSettingException {
		checkExistance(name);
		RaveSetting setting = settings.get(name.toLowerCase());
		if (setting.getType() != SettingType.LIST)
			throw createInvalidTypeGetException(name, "list");
		String value = setting.value;
		if (value == null)
			value = setting.getDefaultValue();
		// Null is returned only when the setting is unset and has no default, e.g. the DataMirror
		// lists.
		if (value == null)
			return null;
		// StringTokenizer skips empty tokens and each token is trimmed: "Facebook, ,Google" gives
		// ["Facebook", "", "Google"], "a,,b" gives ["a", "b"], and "" gives an empty list.
		StringTokenizer st = new StringTokenizer(value, ",");
		List<String> list = new ArrayList<String>();
		while (st.hasMoreTokens()) {
			list.add(st.nextToken().trim());
		}
		return list;
	}

	public static boolean isSet(String name) throws RaveSettingException {
		checkExistance(name);
		RaveSetting setting = settings.get(name.toLowerCase());
		// False when only the default applies, even if that default is non-null.
		return setting.value != null;
	}

	/**
	 * Returns true if the specified setting is one that is handled by the Rave SDK
	 * @param name	Name of the setting to check
	 * @return	true if the SDK recognizes this setting
	 */
	public static boolean isKnownSetting(String name) throws RaveSettingException {
		return settings.containsKey(name.toLowerCase());
	}

	/**
	 * Checks to see if required settings have been set. Will throw an exception if not all required settings are set.
	 */
	public static void checkRequiredSettings() throws RaveSettingException {
		for (String key : settings.keySet()) {
			// Fallback keys share their primary's RaveSetting, so skipping them reports each
			// missing required setting once, under the primary's lower-cased key.
			if (fallbackToPrimaryKeys.containsKey(key)) { // We skip the fallback keys
				continue;
			}
			RaveSetting setting = settings.get(key);
			if (setting.isRequired() && setting.value == null)
				throw createRequiredSettingMissingException(key);
		}
	}

	public static void addSettingListener(String key, RaveSettingListener listener) {
		// Listeners registered under a fallback name are stored under the primary name, so each
		// setting has one listener list. The key does not need to be a known setting.
		String primaryKey = fallbackToPrimaryKeys.get(key.toLowerCase());
		if (primaryKey != null && !primaryKey.isEmpty()) {
			key = primaryKey;
		}

		List<RaveSettingListener> list = listeners.get(key.toLowerCase());
		if (list == null) {
			list = new ArrayList<RaveSettingListener>();
			listeners.put(key.toLowerCase(), list);
		}
		// Duplicates are kept, so adding the same listener twice means two notifications;
		// removeSettingListener removes one occurrence per call.
		list.add(listener);
	}

	public static void removeSettingListener(String key, RaveSettingListener listener) {
		String primaryKey = fallbackToPrimaryKeys.get(key.toLowerCase());
		if (primaryKey != null && !primaryKey.isEmpty()) {
			key = primaryKey;
		}

		List<RaveSettingListener> list = listeners.get(key.toLowerCase());
		if (list != null) {
			list.remove(listener);
		}
	}

	private static void checkExistance(String name) throws RaveSettingException {
		if (!settings.containsKey(name.toLowerCase()))
			throw createUnrecognizedSettingException(name);
	}

	private static void checkType(String name, String value) throws RaveSettingException {
		RaveSetting setting = settings.get(name.toLowerCase());
		// STRING and LIST accept any text here; their only constraints come from the validators.
		switch (setting.getType()) {
			case STRING:
				break;
			case BOOLEAN:
				if (!value.equalsIgnoreCase("true") && !value.equalsIgnoreCase("false") && !value.equalsIgnoreCase("yes") && !value.equalsIgnoreCase("no") && !value.equalsIgnoreCase("1") && !value.equalsIgnoreCase("0"))
					throw createInvalidTypeException(name, "boolean (true/false/yes/no)");
				break;
			case INTEGER:
				try {
					Integer.parseInt(value);
				} catch (NumberFormatException e) {
					throw createInvalidTypeException(name, "integer");
				}
				break;
			case LIST:
				break;
			default:
				break;
		}
	}

	private static void validate(String name, String value) throws RaveSettingException {
		RaveSetting setting = settings.get(name.toLowerCase());
		// A setting built with no validators gets an empty varargs array; the null check covers a
		// null array passed explicitly.
		if (setting.getValidators() != null)
			for (RaveSettingValidator validator : setting.getValidators())
				validator.validate(name, value);
	}

	private static RaveSettingException createUnrecognizedSettingException(String name) {
		return new RaveSettingException("Unrecognized Setting \"" + name + "\"");
	}

	private static RaveSettingException createAlreadyInitializedException(String name) {
		return new RaveSettingException("Rave Setting \"" + name+"\" can only be made before Rave Social is initialized.");
	}

	private static RaveSettingException createInvalidTypeException(String name, String typename) {
		return new RaveSettingException("Rave Setting \"" + name + "\" can only be set as \"" + typename + "\"");
	}

	private static RaveSettingException createInvalidTypeGetException(String name, String typename) {
		return new RaveSettingException("Rave Setting \"" + name + "\" is not of type \"" + typename + "\"");
	}

	private static RaveSettingException createRequiredSettingMissingException(String name) {
		return new RaveSettingException("Required Rave Setting \"" + name + "\" is not set");
	}

	private static RaveSettingException createRequiredSettingNullException(String name) {
		return new RaveSettingException("Required Rave Setting \"" + name + "\" can not set to null");
	}

	private static RaveSettingException createValidationException(String name, String value, String details) {
		return new RaveSettingException("Invalid value \"" + value + "\" for Rave Setting \"" + name + "\" - it must be " + details);
	}

	private static RaveSettingException createUnsupportedSettingException(String name, String details) {
		return new RaveSettingException("Rave Setting \"" + name + "\" is no longer supported. " + details);
	}

	private static void fireSettingChange(String name, String newValue) {
		// Listeners are stored under the primary name, so a fallback name is looked up as its
		// primary.
		String primaryKey = fallbackToPrimaryKeys.get(name.toLowerCase());
		List<RaveSettingListener> list = listeners.get((primaryKey != null ? primaryKey : name).toLowerCase());
		if (list != null) {
			// A listener must not add or remove listeners for this same key from inside the
			// callback; the ArrayList iterator would then throw ConcurrentModificationException.
			for (RaveSettingListener listener : list)
				listener.onSettingChanged(name, newValue);
		}
	}

	public static void reset() {
		RaveLog.d("MidaLor", "Resetting Settings to defaults");
		// Clears stored values, so every get returns its default again, and drops all listeners.
		for (RaveSetting setting : settings.values()) {
			setting.value = null;
		}
		listeners.clear();
	}

	public static final class DataMirror {

		protected static String keyPath(String key) { return RaveSettings.KeyGenerator.keyPath(DataMirror.class, key); }

		public static final String Achievements			= keyPath("Achievements");
		public static final String Leaderboards			= keyPath("Leaderboards");
	}

	public static final class General {

		protected static String keyPath(String key) { return RaveSettings.KeyGenerator.keyPath(General.class, key); }

		public static final String ApplicationID			= keyPath("ApplicationID");
		public static final String ServerURL				= keyPath("ServerURL");
		public static final String AutoSyncInterval			= keyPath("AutoSyncInterval");
		public static final String AutoGuestLogin			= keyPath("AutoGuestLogin");
		public static final String AutoCrossAppLogin		= keyPath("AutoCrossAppLogin");
		public static final String LogLevel					= keyPath("LogLevel");
		public static final String AllowForceDisconnect		= keyPath("AllowForceDisconnect");
		public static final String AutoInstallConfigUpdates	= keyPath("AutoInstallConfigUpdates");
		public static final String NetworkTimeout			= keyPath("NetworkTimeout");
		public static final String ConfigUpdateInterval		= keyPath("ConfigUpdateInterval");
		public static final String ThirdPartySource			= keyPath("ThirdPartySource");
		public static final String DefaultResourcesPath		= keyPath("DefaultResourcesPath");
		public static final String AutoSendGiftOnGrantedRequest	= keyPath("AutoSendGiftOnGrantedRequest");
		public static final String SceneServerHost			= keyPath("SceneServerHost");
		public static final String AutoSyncFriends			= keyPath("AutoSyncFriends");   // comma separated list of providers
		public static final String ContactsUpdateInterval	= keyPath("ContactsUpdateInterval");
		public static final String CALMode					= keyPath("CALMode");    // "subscription" or "default"

	}

	public static final class IOS {

		protected static String keyPath(String key) { return RaveSettings.KeyGenerator.keyPath(IOS.class, key); }

		public static final String BundleName				= keyPath("BundleName");
		public static final String InitGameCenterOnStartUp	= keyPath("InitGameCenterOnStartUp");
		public static final String UseIDFAForDeviceID		= keyPath("UseIDFAForDeviceID");

	}

	public static final class Android {

		protected static String keyPath(String key) { return RaveSettings.KeyGenerator.keyPath(Android.class, key); }

		public static final String UseDialogOverlay   		= keyPath("UseDialogOverlay");
		public static final String MergeAnonOnDeferredCAL	= keyPath("MergeAnonOnDeferredCAL");
		public static final String SkipPermissionChecks		= keyPath("SkipPermissionChecks");
	}

	public static final class Facebook {

		protected static String keyPath(String key) { return RaveSettings.KeyGenerator.keyPath(Facebook.class, key); }

		public static final String AppEventsEnabled         = keyPath("AppEventsEnabled");
		public static final String ApplicationId			= keyPath("ApplicationId");
		public static final String ReadPermissions			= keyPath("ReadPermissions");
		public static final String AlwaysUseLiveContacts	= keyPath("AlwaysUseLiveContacts");
		public static final String AppInviteURL				= keyPath("AppInviteURL");
		public static final String ContactSyncLists			= keyPath("ContactSyncLists");
	}

	public static final class Google {

		protected static String keyPath(String key) { return RaveSettings.KeyGenerator.keyPath(Google.class, key); }

		public static final String ClientID					= keyPath("ClientID");
		public static final String BackendClientID			= keyPath("BackendClientID");
		@Deprecated
		public static final String ReadPermissions			= keyPath("ReadPermissions");
		public static final String ContactSyncLists			= keyPath("ContactSyncLists");
	}

	public static final class Phonebook {

		protected static final String keyPath(String key) { return RaveSettings.KeyGenerator.keyPath(Phonebook.class, key); }

		public static final String ContactSyncLists			= keyPath("ContactSyncLists");
	}

	public static final class UI {

		protected static String keyPath(String key) { return RaveSettings.KeyGenerator.keyPath(UI.class, key); }

		public static final String HidesRaveElements			= keyPath("HidesRaveElements");
	}

	public static final class WelcomeBackToast {

		protected static String keyPath(String key) { return RaveSettings.KeyGenerator.keyPath(WelcomeBackToast.class, key); }

		public static final String ShowOnAppStartup			= keyPath("ShowOnAppStartup");
		public static final String ShowOnAuthentication		= keyPath("ShowOnAuthentication");
		public static final String ShowOnPersonalization	= keyPath("ShowOnPersonalization");
	}

	private static class KeyGenerator {

		public static String keyPath(Class<?> clazz, String key) {
			// e.g. keyPath(General.class, "ServerURL") gives "RaveSettings.General.ServerURL".
			// Using the nested class's simple name keeps Facebook.ContactSyncLists and
			// Google.ContactSyncLists distinct.
			return "RaveSettings."+clazz.getSimpleName() + "." + key;
		}
	}
}
