/*
 * Tests the users manager for the current user and for other users, starting through the
 * AccountsTestCase helpers as a guest or a signed-in email user. Fetches that deliver a result are
 * wrapped in value(...) and failures of such fetches in error(...), each receiving d::accept as
 * its callback; listener-only operations use call(...). Changes are checked by round trips through
 * the server, such as logging out and signing in again.
 */
package co.midalor.sdk;

import android.graphics.Bitmap;

import co.midalor.sdk.core.RaveUser;
import co.midalor.sdk.core.RaveUserReference;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The current user and other users. */
public class UsersTest extends AccountsTestCase {

	/**
	 * A fixed birthdate, compared by equality after a server round trip.
	 */
	private static final Date BIRTHDATE = new Date(946684800000L);

	@Test
	public void aGuestWhoChoosesAUsernameIsPersonalized() {
		start();
		// Only the username is set locally; pushing it makes the guest personalized.
		MidaLor.getCurrentUser().setUsername("annie");
		value(d -> MidaLor.usersManager.pushCurrent(d::accept));
		assertTrue(MidaLor.isPersonalized());
	}

	@Test
	public void theCurrentUsersChangesAreKeptByTheServer() {
		startSignedIn("ann@example.com", "secret");
		String raveId = MidaLor.getCurrentUser().getRaveId();
		RaveUser me = MidaLor.getCurrentUser();
		me.setUsername("annie");
		me.setDisplayName("Annie A");
		me.setRealName("Ann Able");
		me.setEmail("annie@example.com");
		me.setGender("f");
		me.setBirthdate(BIRTHDATE);
		// All changed fields are pushed in one call, then the password is changed separately.
		value(d -> MidaLor.usersManager.pushCurrent(d::accept));
		assertOk(call(l -> MidaLor.usersManager.pushPasswordChange("secret", "better", l)));

		assertOk(call(MidaLor::logOut));
		// Signing in with the new email and password proves both were stored; the rest is read
		// back from the fresh current user.
		assertOk(call(l -> MidaLor.authenticationManager.signInWithEmail("annie@example.com", "better", l)));
		me = MidaLor.getCurrentUser();
		assertEquals(raveId, me.getRaveId());
		assertEquals("annie", me.getUsername());
		assertEquals("Annie A", me.getDisplayName());
		assertEquals("Ann Able", me.getRealName());
		assertEquals("f", me.getGender());
		assertEquals(BIRTHDATE, me.getBirthdate());
	}

	@Test
	public void aNewProfilePictureIsUploadedAndObserversAreTold() throws Exception {
		startSignedIn("ann@example.com", "secret");
		List<Collection<String>> told = new ArrayList<>();
		// The observer receives the names of the changed fields for each change.
		MidaLor.usersManager.addCurrentUserObserver(told::add);
		File picture = new File(activity.getCacheDir(), "me.png");
		try (FileOutputStream out = new FileOutputStream(picture)) {
			// An 8 by 8 PNG is written to the activity's cache so the upload has a real image
			// file.
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		assertOk(call(l -> MidaLor.usersManager.pushProfilePicture(picture.getAbsolutePath(), l)));
		// The new picture URL points into the backend's "/files/images/" path.
		assertTrue(MidaLor.getCurrentUser().getPictureURL().startsWith(backend.getUrl() + "/files/images/"));
		waitUntil(() -> !told.isEmpty());
		// Only "pictureURL" is reported; the set ignores order and duplicates.
		assertEquals(Collections.singleton("pictureURL"), new HashSet<>(told.get(0)));
	}

	@Test
	public void currentUserErrors() {
		startSignedIn("ann@example.com", "secret");
		assertOk(call(l -> MidaLor.authenticationManager.signUpWithEmail("bob@example.com", "secret", l)));
		// bob's address is already taken, so pushing it gives code 409.
		MidaLor.getCurrentUser().setEmail("bob@example.com");
		assertEquals(409, code(error(d -> MidaLor.usersManager.pushCurrent(d::accept))));
		// A wrong old password gives code 203.
		assertEquals(203, code(call(l -> MidaLor.usersManager.pushPasswordChange("wrong", "better", l))));

		setNetwork(false);
		assertTrue(call(l -> MidaLor.usersManager.updateCurrent(l)) instanceof RaveNoNetworkException);
	}

	@Test
	public void otherUsersAreFoundFetchedBlockedAndReported() {
		startSignedIn("ann@example.com", "secret");
		assertOk(call(l -> MidaLor.authenticationManager.signUpWithEmail("bob@example.com", "secret", l)));
		RaveUser bob = value(d -> MidaLor.usersManager.fetchUser(RaveUserReference.byEmail("bob@example.com"), d::accept));
		String bobId = bob.getRaveId();
		assertEquals("bob", this.<RaveUser>value(d -> MidaLor.usersManager.fetchUser(RaveUserReference.byRaveId(bobId), d::accept)).getDisplayName());
		// An unknown username gives a null result, not an error, unlike blockUser further down.
		assertNull(value(d -> MidaLor.usersManager.fetchUser(RaveUserReference.byUsername("nobody"), d::accept)));

		// The cache holds nothing for bob until updateUserById has run.
		assertNull(MidaLor.usersManager.getUserById(bobId));
		assertOk(call(l -> MidaLor.usersManager.updateUserById(bobId, l)));
		assertEquals("bob", MidaLor.usersManager.getUserById(bobId).getDisplayName());
		assertTrue(raveIds(value(d -> MidaLor.usersManager.fetchRandomUsersForApplication(d::accept))).contains(bobId));

		assertOk(call(l -> MidaLor.usersManager.blockUser(RaveUserReference.byEmail("bob@example.com"), l)));
		// After blocking by email, the blocked list holds only bob's id.
		assertEquals(Collections.singletonList(bobId), raveIds(value(d -> MidaLor.usersManager.fetchBlockedUsers(d::accept))));
		assertOk(call(l -> MidaLor.usersManager.unblockUser(bobId, l)));
		assertTrue(this.<List<RaveUser>>value(d -> MidaLor.usersManager.fetchBlockedUsers(d::accept)).isEmpty());
		assertOk(call(l -> MidaLor.usersManager.reportUser(bobId, "spam", l)));
	}

	@Test
	public void identitiesAccessTokensAndCustomMetadata() {
		start();
		String guest = MidaLor.getCurrentUser().getRaveId();
		assertOk(call(l -> MidaLor.authenticationManager.signUpWithEmail("ann@example.com", "secret", l)));
		assertOk(call(l -> MidaLor.authenticationManager.signInWithEmail("ann@example.com", "secret", l)));
		List<String> identities = value(d -> MidaLor.usersManager.fetchIdentities(d::accept));
		// The guest's id and the signed-up user's id both come back as identities, compared as
		// sets.
		assertEquals(new HashSet<>(List.of(guest, MidaLor.getCurrentUser().getRaveId())), new HashSet<>(identities));
		// The per-application list must match the full list exactly, order included.
		assertEquals(identities, value(d -> MidaLor.usersManager.fetchIdentitiesForApplication(d::accept)));

		HashMap<String, String> metadata = new HashMap<>();
		metadata.put("level", "3");
		metadata.put("hat", "red");
		assertOk(call(l -> MidaLor.usersManager.setCustomMetadata(metadata, l)));
		// The metadata comes back as the same map.
		assertEquals(metadata, value(d -> MidaLor.usersManager.fetchCustomMetadata(d::accept)));

		String token = value(d -> MidaLor.usersManager.fetchAccessToken(d::accept));
		assertEquals(token, value(d -> MidaLor.usersManager.fetchAccessToken(d::accept)));
		setNetwork(false);
		// The token stays the same across calls and with the network off.
		assertEquals(token, value(d -> MidaLor.usersManager.fetchAccessToken(d::accept)));
	}

	@Test
	public void otherUserErrors() {
		start();
		// Empty and malformed ids give code 700, an unknown well-formed id 201.
		assertEquals(700, code(call(l -> MidaLor.usersManager.updateUserById("", l))));
		assertEquals(700, code(call(l -> MidaLor.usersManager.reportUser("not-an-id", l))));
		assertEquals(201, code(error(d -> MidaLor.usersManager.fetchUser(RaveUserReference.byRaveId("0123456789abcdef0123456789abcdef"), d::accept))));
		// Blocking an unknown username reports "User not found".
		assertEquals("User not found", ((RaveException) call(l -> MidaLor.usersManager.blockUser(RaveUserReference.byUsername("nobody"), l))).getMessage());
	}

	private static List<String> raveIds(List<RaveUser> users) {
		List<String> ids = new ArrayList<>();
		for (RaveUser user : users) {
			ids.add(user.getRaveId());
		}
		return ids;
	}
}
