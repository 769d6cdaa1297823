/*
 * Keeps one cross-app login record in the private shared preferences file co.midalor.sdk.cal and
 * mirrors it to other processes through a sticky broadcast that carries the record as JSON.
 * setContext registers the receiver and replays any sticky broadcast already pending, so the
 * newest broadcast record is applied at once. Received records go through writeCALData, which
 * stores them and broadcasts them again when they differ from what is stored. A broadcast without
 * a data extra clears the store instead. The constructor or setContext must supply a context
 * first, since every instance method uses it.
 */
package co.midalor.sdk.internal.cal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;

import co.midalor.sdk.internal.RaveCrossAppLoginManager.CALData;
import co.midalor.util.compat.RaveCompat;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CALBroadcastSupport {
	private static final String CAL_FILE_PREFIX = "co.midalor.sdk.cal";
	private static final String CAL_SERVER = "server";
	private static final String CAL_USERNAME = "username";
	private static final String CAL_UUID = "uuid";
	private static final String CAL_DISPLAYNAME = "displayname";
	private static final String CAL_IS_ANONYMOUS = "is_anonymous";
	private static final String CAL_LAST_MODIFIED = "last_modified";
	private static final String CAL_IS_OTP = "otp_enabled";
	private static final String CAL_APP = "app";
	private static final String CAL_BROADCAST = CAL_FILE_PREFIX + ".BROADCAST";
	private static final String CAL_DATA = "data";

	// uuids of the stored data seen each time a context was set
	private static List<String> already = new ArrayList<String>();

	private Context context;

	/**
	 * Sends the record as a sticky broadcast so receivers registered later still get the latest
	 * one. With null data the intent carries no data extra, which receivers treat as a logout and
	 * clear their store.
	 */
	static void broadcastCALData(Context context, CALData data) {
			Intent intent = new Intent();
			intent.setAction(CAL_BROADCAST);
			if (data != null) {
				JSONObject dataJSON = new JSONObject();
				try {
					// putOpt skips null values, so a null field is absent from the JSON, and the
					// receiver's optString then yields an empty string; for example, a null
					// username arrives as "".
					dataJSON.putOpt(CAL_SERVER, data.server);
					dataJSON.putOpt(CAL_UUID, data.uuid);
					dataJSON.putOpt(CAL_USERNAME, data.username);
					dataJSON.putOpt(CAL_DISPLAYNAME, data.displayName);
					dataJSON.putOpt(CAL_IS_ANONYMOUS, data.isAnonymous);
					dataJSON.putOpt(CAL_IS_OTP, data.twoFactorEnabled);
					dataJSON.putOpt(CAL_LAST_MODIFIED, data.lastModified);
					dataJSON.putOpt(CAL_APP, data.app);
				} catch (JSONException error) {
					// ignore
				}
				intent.putExtra(CAL_DATA, dataJSON.toString());
			}
			context.sendStickyBroadcast(intent);
	}

	/**
	 * Fields with no stored key keep the values a fresh CALData starts with, so an empty file
	 * gives a default record, never null.
	 */
	static CALData readCALData(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(
				CAL_FILE_PREFIX, 0);
		CALData result = new CALData();

		result.server = preferences.getString(CAL_SERVER, result.server);
		result.username = preferences.getString(CAL_USERNAME, result.username);
		result.displayName = preferences.getString(CAL_DISPLAYNAME, result.displayName);
		result.uuid = preferences.getString(CAL_UUID, result.uuid);
		result.twoFactorEnabled = preferences.getBoolean(CAL_IS_OTP, result.twoFactorEnabled);
		result.isAnonymous = preferences.getBoolean(CAL_IS_ANONYMOUS, result.isAnonymous);
		result.lastModified = preferences.getLong(CAL_LAST_MODIFIED,
				result.lastModified);
		result.app = preferences.getString(CAL_APP, result.app);

		return result;
	}

	private static void writeCALData(Context context, CALData data) {
		// Null clears every key in the file instead of writing a record.
		if (data == null) {
			context.getSharedPreferences(CAL_FILE_PREFIX, 0).edit().clear()
					.apply();
			return;
		}

		SharedPreferences preferences = context.getSharedPreferences(
				CAL_FILE_PREFIX, 0);
		SharedPreferences.Editor editor = preferences.edit();

		editor.putString(CAL_SERVER, data.server);
		editor.putString(CAL_USERNAME, data.username);
		editor.putString(CAL_DISPLAYNAME, data.displayName);
		editor.putString(CAL_UUID, data.uuid);
		editor.putBoolean(CAL_IS_OTP, data.twoFactorEnabled);
		editor.putBoolean(CAL_IS_ANONYMOUS, data.isAnonymous);
		editor.putLong(CAL_LAST_MODIFIED, data.lastModified);
		editor.putString(CAL_APP, data.app);

		// apply updates the in-memory preferences at once and writes to disk in the background, so
		// a readCALData right after already sees the new values.
		editor.apply();
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent == null) {
				return;
			}
			String in = intent.getStringExtra(CAL_DATA);
			// Stays null when the intent has no data extra, which makes the write below clear the
			// store. Malformed JSON instead returns without touching it.
			CALData calData = null;
			if (in != null) {
				try {
					calData = new CALData();
					JSONObject dataJSON = new JSONObject(in);
					calData.server = dataJSON.optString(CAL_SERVER);
					calData.uuid = dataJSON.optString(CAL_UUID);
					calData.username = dataJSON.optString(CAL_USERNAME);
					calData.displayName = dataJSON.optString(CAL_DISPLAYNAME);
					calData.isAnonymous = dataJSON.optBoolean(CAL_IS_ANONYMOUS);
					calData.twoFactorEnabled = dataJSON.optBoolean(CAL_IS_OTP);
					calData.lastModified = dataJSON.optLong(CAL_LAST_MODIFIED);
					calData.app = dataJSON.optString(CAL_APP);
				} catch (JSONException error) {
					return;
				}
			}

			// store the received data and pass it on
			writeCALData(calData);
		}
	};

	public CALBroadcastSupport(Context context) {
		setContext(context);
	}

	public void setContext(Context context) {
		// Unregistering from the old context first keeps a single registration per instance, so
		// switching contexts does not leave the receiver attached twice.
		if (this.context != null && receiver != null) {
			this.context.unregisterReceiver(receiver);
		}
		this.context = context;
		if (this.context != null && receiver != null) {
			already.add(readCALData().uuid);
			IntentFilter updateFilter = new IntentFilter();
			updateFilter.addAction(CAL_BROADCAST);
			Intent stickyIntent = RaveCompat.registerReceiver(context, receiver,
					updateFilter);
			// A non-null result is treated as the pending sticky broadcast and handled
			// immediately, so this process picks up a record sent before it registered.
			if (stickyIntent != null) {
				receiver.onReceive(context, stickyIntent);
			}
		}
	}

	public void logOut() {

	}

	public CALData readCALData() {
		return readCALData(context);
	}

	public void writeCALData(CALData data) {
		// don't write data that is the same
		if (data != null && data.equals(readCALData())) {
			return;
		}

		// write the data, or clear it when null
		writeCALData(context, data);

		// if it was logout, don't broadcast out
		if (data != null) {
			broadcastCALData(context, data);
		}
	}

	/**
	 * Clears the store without broadcasting, so other processes keep their records.
	 */
	public void clearCALData() {
		writeCALData(context, null);
	}
}
