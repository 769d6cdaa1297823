/*
 * Stores cross-app login records in a shared properties file on external storage, with one
 * numbered entry per server URL and keys such as entry.<n>.v3_server and entry.<n>.v3_user_uuid.
 * Reads and writes both resolve the entry for the server URL currently set in RaveSettings. Lookup
 * compares servers case-insensitively and scans from index 0 until an index has no server key.
 * Writing reuses the matching entry's index or appends at the first free index, then rewrites the
 * whole file. File errors are logged or turned into null results rather than thrown.
 */
package co.midalor.sdk.internal.cal;

import android.content.Context;
import android.os.Environment;

import co.midalor.sdk.RaveSettings;
import co.midalor.sdk.internal.RaveCrossAppLoginManager.CALData;
import co.midalor.util.logger.RaveLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;

public class CALV30Support {
	private static final String TAG = "CALV30Support";

	private static final String DIRNAME_30 = ".midalor";
	private static final String FILENAME_30_CAL = "sdk.shared_cal_data.v3";
	private static final String CAL_ENTRY_PREFIX = "entry.";
	private static final String CAL_KEY_30_SERVER = "v3_server";
	private static final String CAL_KEY_30_USERNAME = "v3_username";
	private static final String CAL_KEY_30_UUID = "v3_user_uuid";
	private static final String CAL_KEY_30_IS_ANONYMOUS = "v3_is_anonymous";
	private static final String CAL_KEY_30_LAST_MODIFIED = "v3_last_modified";

	public static class MyCALData extends CALData {
		/**
		 * Index n of the entry this record was read from, used by writeCALData to overwrite that
		 * entry in place.
		 */
		public int entryIdx;
	}

	private Context context;

	public CALV30Support(Context context) {
		this.context = context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public void logOut() {
		if (RaveSettings.getAsBoolean(RaveSettings.General.AutoCrossAppLogin) == true) {

		}
	}

	/**
	 * data must not be null, because its fields are read without a check. The stored last-modified
	 * time is the current clock, not data.lastModified, and a null uuid or username leaves any
	 * value already in the entry unchanged.
	 */
	public void writeCALData(CALData data) {
		File baseDir = new File(Environment.getExternalStorageDirectory()
				+ "/" + DIRNAME_30);
		if (!baseDir.exists() && !baseDir.mkdirs()) {
			RaveLog.e(TAG, "Unable to create shared data dir " + baseDir.getPath() + "!");
			return;
		}

		File calFile = new File(baseDir, FILENAME_30_CAL);
		// Checks the directory, not the file, since the file may not exist yet and is created by
		// the write.
		if (!baseDir.canWrite()) {
			RaveLog.e(TAG, "Unable to write to " + calFile.getPath());
			return;
		}

		String server = RaveSettings.get(RaveSettings.General.ServerURL);
		int entryIdx = 0;

		Properties rawProperties = readRawProperties();
		// A missing or unreadable file starts a fresh property set at index 0.
		if (rawProperties == null) {
			rawProperties = new Properties();
		} else {
			// Reloads the file to look up the current server. When it is found, for example at
			// entry.1, its index is reused so the entry is overwritten rather than duplicated.
			MyCALData existingData = getEntryForServer(server);
			if (existingData != null) {
				entryIdx = existingData.entryIdx;
			} else {
				// create new entry
				while (rawProperties.getProperty(CAL_ENTRY_PREFIX + entryIdx + "." + CAL_KEY_30_SERVER) != null) {
					entryIdx++;
				}
			}
		}

		String entryPrefix = CAL_ENTRY_PREFIX + entryIdx + ".";
		rawProperties.put(entryPrefix + CAL_KEY_30_SERVER, server);
		if (data.uuid != null)
			rawProperties.put(entryPrefix + CAL_KEY_30_UUID, data.uuid);
		if (data.username != null)
			rawProperties.put(entryPrefix + CAL_KEY_30_USERNAME, data.username);
		rawProperties.put(entryPrefix + CAL_KEY_30_IS_ANONYMOUS, Boolean.toString(data.isAnonymous));
		rawProperties.put(entryPrefix + CAL_KEY_30_LAST_MODIFIED, Long.toString(System.currentTimeMillis()));

		writeRawProperties(calFile, rawProperties);
	}

	public MyCALData readCALData() {
		return getEntryForServer(RaveSettings.get(RaveSettings.General.ServerURL));
	}

	private MyCALData getEntryForServer(String server) {
		Properties rawProperties = readRawProperties();
		if (rawProperties == null) {
			return null;
		}

		// entries are numbered consecutively; the first missing server ends the list
		for (int entryIdx = 0; ; entryIdx++) {
			String entryPrefix = CAL_ENTRY_PREFIX + entryIdx + ".";

			String serverProperty = rawProperties.getProperty(entryPrefix + CAL_KEY_30_SERVER);
			if (serverProperty == null) {
				return null;
			}
			// A null server never matches, so the scan runs to the first gap and returns null.
			if (serverProperty.equalsIgnoreCase(server)) {
				MyCALData entryCALData = new MyCALData();
				entryCALData.server = serverProperty;
				entryCALData.entryIdx = entryIdx;
				entryCALData.uuid = rawProperties.getProperty(entryPrefix + CAL_KEY_30_UUID);
				entryCALData.username = rawProperties.getProperty(entryPrefix + CAL_KEY_30_USERNAME);
				entryCALData.isAnonymous = Boolean.valueOf(
						rawProperties.getProperty(entryPrefix + CAL_KEY_30_IS_ANONYMOUS, "false"));
				// A malformed timestamp falls back to 0 instead of failing the whole read, and a
				// missing one defaults to "0" above.
				try {
					entryCALData.lastModified = Long.valueOf(
							rawProperties.getProperty(entryPrefix + CAL_KEY_30_LAST_MODIFIED, "0"));
				} catch (NumberFormatException e) {
					entryCALData.lastModified = 0L;
				}
				return entryCALData;
			}
		}
	}

	private Properties readRawProperties() {
		File calFile = new File(Environment.getExternalStorageDirectory() + "/"
				+ DIRNAME_30 + "/" + FILENAME_30_CAL);
		// Returns null both for a missing file and on any read error, and callers treat both as
		// having no stored entries.
		if (!calFile.exists() || !calFile.canRead()) {
			return null;
		}

		FileInputStream inStream = null;
		try {
			inStream = new FileInputStream(calFile);
			Properties result = new Properties();
			result.load(inStream);
			inStream.close();
			return result;
		} catch (Exception e) {
			RaveLog.e(TAG, "Error reading cross app login data", e);
			return null;
		} finally {
			if (inStream != null) {
				try {
					inStream.close();
				} catch (Exception ignored) {
				}
			}
		}
	}

	private void writeRawProperties(File calFile, Properties rawProperties) {
		FileOutputStream outStream = null;
		try {
			// FileOutputStream truncates the file, so the properties passed in must hold every
			// entry, not just the changed one.
			outStream = new FileOutputStream(calFile);
			rawProperties.store(outStream, "Rave Social 4.4.0");
			outStream.close();
		} catch (Exception e) {
			RaveLog.e(TAG, "Error saving cross app login data", e);
		} finally {
			if (outStream != null) {
				try {
					outStream.close();
				} catch (Exception ignored) {
				}
			}
		}
	}

	public void clearCALData() {
		File calFile = new File(Environment.getExternalStorageDirectory() + "/"
				+ DIRNAME_30 + "/" + FILENAME_30_CAL);
		if (!calFile.exists() || !calFile.canWrite()) {
			return;
		}

		// Deletes the whole file, removing the entries of every server, not only the current one.
		calFile.delete();
	}

	public long getLastModifiedTimestamp() {
		MyCALData lastData = readCALData();
		if (lastData != null) {
			return lastData.lastModified;
		}

		// 0 stands for no entry for the current server.
		return 0;
	}
}
