/*
 * Exercises the groups manager through invites, applications, blocking, roles and lookups between
 * several users on one device. switchTo logs out, waits for a new guest with a session and, given
 * an email, signs that account in, so a test changes the acting user between steps. Error results
 * are checked by status code through code, and isUserInGroup, whose listener gets a role and an
 * error instead of a completion, goes through inGroup.
 */
package co.midalor.sdk;

import co.midalor.sdk.core.RaveGroup;
import co.midalor.sdk.core.RaveGroupsManager;
import co.midalor.sdk.internal.core.RaveCoreAuthentication;
import co.midalor.sdk.internal.net.action.v2.groups.GroupRole;

import org.junit.Test;

import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class GroupsTest extends SdkTestCase {

	/**
	 * Read once when the test instance is built; every call below goes through this reference.
	 */
	private final RaveGroupsManager groups = MidaLor.groupsManager;

	/** Starts the SDK and waits for the guest's session, which comes after the start's listener. */
	private void start() {
		initialize();
		waitForSession();
	}

	/** Logs out and, given an email, signs that account in; returns the current user's id. */
	private String switchTo(String email) {
		String before = MidaLor.getCurrentUser().getRaveId();
		assertOk(call(MidaLor::logOut));
		// Waits for a different logged-in id and a session id, so the sign-in or group call that
		// follows has a session.
		waitUntil(() -> MidaLor.isLoggedIn() && !before.equals(MidaLor.getCurrentUser().getRaveId())
				&& ((RaveCoreAuthentication) MidaLor.authenticationManager).getSessionID() != null);
		// A null email leaves the new guest current, giving the test a fresh anonymous user.
		if (email != null) {
			assertOk(call(l -> MidaLor.authenticationManager.signInWithEmail(email, "secret12", l)));
		}
		return MidaLor.getCurrentUser().getRaveId();
	}

	private String signUpAndIn(String email) {
		assertOk(call(l -> MidaLor.authenticationManager.signUpWithEmail(email, "secret12", l)));
		return switchTo(email);
	}

	/** The role isUserInGroup reports, and its exception. */
	private Object[] inGroup(String key, String uuid) {
		AtomicReference<Object[]> result = new AtomicReference<>();
		// The listener stores the role and the error together; the loop waits for that array
		// because call expects a plain completion.
		groups.isUserInGroup(key, uuid, (role, e) -> result.set(new Object[] {role, e}));
		waitUntil(() -> result.get() != null);
		return result.get();
	}

	private static int code(Object result) {
		// Expects an exception result; a successful call's result makes the cast throw.
		return ((RaveException) result).getErrorCode();
	}

	@Test
	public void anInvitedUserAcceptsAndBecomesAMember() {
		start();
		String bob = signUpAndIn("bob@example.com");
		// After bob, a fresh guest becomes the owner of the club.
		String owner = switchTo(null);
		assertOk(call(l -> groups.createGroup("club", "The Club", true, true, true, l)));
		assertOk(call(l -> groups.createGroupInvite("club", bob, l)));
		assertOk(call(l -> groups.updateGroupInvites("club", l)));
		assertEquals(bob, groups.getGroupInvites("club").get(0).getRaveId());

		switchTo("bob@example.com");
		assertOk(call(groups::updateMyInvites));
		assertEquals("club", groups.getMyInvites().get(0).getGroupKey());
		assertOk(call(l -> groups.acceptGroupInvite("club", l)));
		// Once bob accepts the invite, isUserInGroup reports him as a USER.
		assertEquals(GroupRole.USER, inGroup("club", bob)[0]);
		assertOk(call(groups::updateMyGroups));
		RaveGroup club = groups.getMyGroups().get(0);
		assertEquals("The Club", club.getDisplayName());
		// The flags given at creation come back as private and closed, and bob is not an admin.
		assertTrue(club.isPrivate() && club.isClosed() && !club.getIsAdmin());
		assertOk(call(l -> groups.updateGroupMembers("club", l)));
		assertEquals(2, groups.getGroupMembers("club").size());
		assertEquals(GroupRole.OWNER, groups.getGroupMember("club", owner).getRole());
		assertEquals(GroupRole.USER, groups.getGroupMember("club", bob).getRole());
	}

	@Test
	public void anUnknownGroupATakenKeyOrAStrangerIsRefused() {
		start();
		assertOk(call(l -> groups.createGroup("club", l)));
		assertOk(call(l -> groups.createGroup("band", "The Band", false, true, false, l)));
		// A second create with a taken key fails with 409, and the club keeps the null display
		// name it was created with.
		assertEquals(409, code(call(l -> groups.createGroup("club", "Other", false, true, false, l))));
		assertNull(groups.getGroup("club").getDisplayName());
		assertEquals(404, code(call(l -> groups.updateGroup("nope", l))));
		Object[] answer = inGroup("nope", MidaLor.getCurrentUser().getRaveId());
		// For an unknown group, the role is NON_MEMBER together with a 404 error.
		assertEquals(GroupRole.NON_MEMBER, answer[0]);
		assertEquals(404, code(answer[1]));
		// Modifying the club turns it from closed to open while it stays private.
		assertOk(call(l -> groups.modifyGroup("club", "The Club", true, true, false, l)));
		assertTrue(groups.getGroup("club").isPrivate() && !groups.getGroup("club").isClosed());

		switchTo(null);
		// A different guest finds the band by query but cannot delete it (403), and the cached
		// group remains.
		assertOk(call(l -> groups.updateGroupsByQuery("band", l)));
		assertEquals(1, groups.getGroups().size());
		assertEquals(403, code(call(l -> groups.deleteGroup("band", l))));
		assertEquals("The Band", groups.getGroup("band").getDisplayName());
		assertOk(call(groups::updateGroups));
		assertEquals(2, groups.getGroups().size());
		// Both groups are listed, yet this guest belongs to neither.
		assertTrue(groups.getMyGroups().isEmpty());
		// an ampersand in the query stays part of it
		assertOk(call(l -> groups.createGroup("inn", "B&B Inn", false, true, false, l)));
		switchTo(null);
		// The query "B&B" matches only the inn.
		assertOk(call(l -> groups.updateGroupsByQuery("B&B", l)));
		assertEquals(1, groups.getGroups().size());
	}

	@Test
	public void aBlockedUserCannotApply() {
		start();
		String bob = signUpAndIn("bob@example.com");
		// Ann is current after this and owns the open group, which blocks bob.
		signUpAndIn("ann@example.com");
		assertOk(call(l -> groups.createGroup("open", "Open", false, true, false, l)));
		assertOk(call(l -> groups.blockUserFromGroup("open", bob, l)));

		switchTo("bob@example.com");
		// The blocked bob's application is refused with 403.
		assertEquals(403, code(call(l -> groups.createGroupApplication("open", l))));

		switchTo("ann@example.com");
		assertOk(call(l -> groups.updateGroupBlockedUsers("open", l)));
		assertEquals(bob, groups.getGroupBlockedUsers("open").get(0).getRaveId());
		// After unblocking, the blocked list comes back empty.
		assertOk(call(l -> groups.unblockUserFromGroup("open", bob, l)));
		assertOk(call(l -> groups.updateGroupBlockedUsers("open", l)));
		assertTrue(groups.getGroupBlockedUsers("open").isEmpty());
		// a group this session never fetched
		assertOk(call(l -> groups.deleteGroup("open", l)));
	}

	@Test
	public void theOwnerAcceptsAnApplicationThenPromotesAndRemovesTheMember() {
		start();
		String bob = signUpAndIn("bob@example.com");
		signUpAndIn("ann@example.com");
		assertOk(call(l -> groups.createGroup("open", "Open", false, true, false, l)));
		assertOk(call(l -> groups.createGroupInvite("open", bob, l)));

		switchTo("bob@example.com");
		assertOk(call(groups::updateMyInvites));
		assertEquals(1, groups.getMyInvites().size());
		// Bob turns down the invite, then applies, revokes the application and applies again, so
		// ann has one to accept.
		assertOk(call(l -> groups.rejectGroupInvite("open", l)));
		assertOk(call(groups::updateMyInvites));
		assertTrue(groups.getMyInvites().isEmpty());
		assertOk(call(l -> groups.createGroupApplication("open", l)));
		assertOk(call(groups::updateMyApplications));
		assertEquals("open", groups.getMyApplications().get(0).getGroupKey());
		assertOk(call(l -> groups.revokeGroupApplication("open", l)));
		assertOk(call(groups::updateMyApplications));
		assertTrue(groups.getMyApplications().isEmpty());
		assertOk(call(l -> groups.createGroupApplication("open", l)));

		switchTo("ann@example.com");
		assertOk(call(l -> groups.updateGroupApplications("open", l)));
		assertEquals(bob, groups.getGroupApplications("open").get(0).getRaveId());
		assertOk(call(l -> groups.acceptGroupApplication("open", bob, l)));
		assertOk(call(l -> groups.updateGroupApplications("open", l)));
		assertTrue(groups.getGroupApplications("open").isEmpty());
		// Ann promotes bob to ADMIN and then removes him, leaving only herself and making bob
		// NON_MEMBER.
		assertOk(call(l -> groups.changeGroupMemberRole("open", bob, GroupRole.ADMIN, l)));
		assertOk(call(l -> groups.updateGroupMember("open", bob, l)));
		assertEquals(GroupRole.ADMIN, groups.getGroupMember("open", bob).getRole());
		assertOk(call(l -> groups.revokeGroupMembership("open", bob, l)));
		assertOk(call(l -> groups.updateGroupMembers("open", l)));
		assertEquals(1, groups.getGroupMembers("open").size());
		assertEquals(GroupRole.NON_MEMBER, inGroup("open", bob)[0]);
	}
}
