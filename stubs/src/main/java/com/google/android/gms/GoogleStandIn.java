// Stand-in for Google Play services: the Google account a run signs in, its people, and the main-looper hand-off of callbacks.
package com.google.android.gms;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds what a run has set up for the Google stand-ins (Play services, Credential Manager and the
 * Google ID library): the signed-in account and the people it can see. Sign-ins, authorizations,
 * token requests and people look-ups are answered from here; nothing goes to the network.
 */
public final class GoogleStandIn {

	private static String accountName;
	private static String accountId;
	private static String accountToken;
	private static String accountEmail;
	private static final List<String[]> people = new ArrayList<>();

	private GoogleStandIn() {
	}

	/**
	 * Sets the account that sign-ins, authorizations and connections use. A null token leaves no
	 * account set, so they fail or cancel.
	 */
	public static synchronized void setSignedInAccount(String name, String id, String token) {
		accountName = name;
		accountId = id;
		accountToken = token;
	}

	/**
	 * The account's e-mail, which is also its account name on the device (what the account
	 * picker returns and token requests name).
	 */
	public static synchronized void setEmail(String email) {
		accountEmail = email;
	}

	/**
	 * Adds a person the account can see; people look-ups list them in the order they were added.
	 */
	public static synchronized void addPerson(String id, String displayName, String imageUrl) {
		people.add(new String[] { id, displayName, imageUrl });
	}

	/**
	 * Forgets the account and its people.
	 */
	public static synchronized void reset() {
		accountName = null;
		accountId = null;
		accountToken = null;
		accountEmail = null;
		people.clear();
	}

	// ---- used by the other stand-ins ----

	public static synchronized boolean hasAccount() {
		return accountToken != null;
	}

	public static synchronized String getName() {
		return accountName;
	}

	public static synchronized String getId() {
		return accountId;
	}

	public static synchronized String getToken() {
		return accountToken;
	}

	public static synchronized String getEmail() {
		return accountEmail;
	}

	/**
	 * True when an account is set and its e-mail is the given account name.
	 */
	public static synchronized boolean isAccount(String name) {
		return (accountToken != null) && (accountEmail != null) && accountEmail.equals(name);
	}

	/**
	 * The people the account can see, each as { id, display name, image URL }.
	 */
	public static synchronized List<String[]> getPeople() {
		return new ArrayList<>(people);
	}

	/**
	 * Runs the callback later on the main looper, where Play services delivers its results.
	 */
	public static void post(Runnable callback) {
		new Handler(Looper.getMainLooper()).post(callback);
	}
}
