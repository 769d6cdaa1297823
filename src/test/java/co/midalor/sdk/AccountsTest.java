package co.midalor.sdk;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import co.midalor.sdk.core.RaveAuthentication;
import co.midalor.sdk.core.RaveAuthenticationManager.RaveCALState;
import co.midalor.sdk.core.RaveTwoFactorAuthentication.RaveTwoFactorChallengeListener;
import co.midalor.sdk.core.RaveTwoFactorAuthenticationURLHandler;
import co.midalor.sdk.core.RaveUser;
import co.midalor.sdk.core.RaveUserReference;
import co.midalor.stubs.BackendStandIn;

import com.facebook.FacebookStandIn;

import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BiConsumer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Email accounts, two-factor authentication and cross-app login. */
public class AccountsTest extends AccountsTestCase {

	/**
	 * The action of the sticky broadcast that carries the shared user; shared() reads it and
	 * shareFromOtherApp sends it, so both must use this one string.
	 */
	private static final String CAL_BROADCAST = "co.midalor.sdk.cal.BROADCAST";

	@Test
	public void anEmailAccountIsSignedUpConfirmedResetAndSignedInto() {
		start();
		// The guest's id, kept to prove that the later sign-in switches to a different user.
		String guest = MidaLor.getCurrentUser().getRaveId();
		assertFalse(exists("ann@example.com"));
		assertOk(call(l -> MidaLor.authenticationManager.signUpWithEmail("ann@example.com", "secret", l)));
		assertTrue(exists("ann@example.com"));
		// Signing up alone keeps the guest session; only signInWithEmail changes the current user.
		assertTrue(MidaLor.isLoggedInAsGuest());
		// The confirmation code is the first mail with every non-digit stripped, so whatever text
		// surrounds it, only its digits are submitted.
		String code = backend.getMail("ann@example.com").get(0).replaceAll("\\D", "");
		assertOk(call(l -> MidaLor.authenticationManager.submitEmailConfirmationCode("ann@example.com", code, l)));
		assertOk(call(l -> MidaLor.authenticationManager.sendResetPasswordToEmail("ann@example.com", l)));
		// Two mails now: the one sent at sign-up and the reset.
		assertEquals(2, backend.getMail("ann@example.com").size());

		assertOk(call(l -> MidaLor.authenticationManager.signInWithEmail("ann@example.com", "secret", l)));
		assertTrue(MidaLor.isAuthenticated());
		assertNotEquals(guest, MidaLor.getCurrentUser().getRaveId());
		assertEquals("ann@example.com", MidaLor.getCurrentUser().getEmail());
		// The display name is expected to be the part of the address before the '@'.
		assertEquals("ann", MidaLor.getCurrentUser().getDisplayName());
	}

	@Test
	public void emailAccountErrors() {
		start();
		assertOk(call(l -> MidaLor.authenticationManager.signUpWithEmail("ann@example.com", "secret", l)));
		// Only the case of the address differs from the existing account, yet the sign-up is
		// refused with 409.
		assertEquals(409, code(call(l -> MidaLor.authenticationManager.signUpWithEmail("Ann@example.com", "other", l))));
		assertEquals(208, code(call(l -> MidaLor.authenticationManager.submitEmailConfirmationCode("ann@example.com", "x", l))));
		// An address with no account gives a RaveException whose code the test leaves open.
		assertTrue(call(l -> MidaLor.authenticationManager.submitEmailConfirmationCode("bob@example.com", "x", l)) instanceof RaveException);
		// An empty password and an address without '@' both give 700.
		assertEquals(700, code(call(l -> MidaLor.authenticationManager.signUpWithEmail("carl@example.com", "", l))));
		assertEquals(700, code(call(l -> MidaLor.authenticationManager.signUpWithEmail("carl.example.com", "secret", l))));
		assertEquals(201, code(call(l -> MidaLor.authenticationManager.sendResetPasswordToEmail("bob@example.com", l))));
		assertEquals(203, code(call(l -> MidaLor.authenticationManager.signInWithEmail("ann@example.com", "wrong", l))));
		assertTrue(MidaLor.isLoggedInAsGuest());
		// checkAccountExists reports three values; the adapter passes only the flag and the
		// exception to error, which fails unless a null email produces an exception.
		error(d -> MidaLor.usersManager.checkAccountExists(null, (exists, thirdParty, e) -> d.accept(exists, e)));

		setNetwork(false);
		// Offline, sign-in fails with the no-network exception before anything changes, so the
		// guest stays.
		assertTrue(call(l -> MidaLor.authenticationManager.signInWithEmail("ann@example.com", "secret", l)) instanceof RaveNoNetworkException);
		assertTrue(MidaLor.isLoggedInAsGuest());
	}

	@Test
	public void twoFactorIsEnabledChallengedOnSignInAndProfileChangesAndDisabled() {
		startSignedIn("ann@example.com", "secret");
		List<String> backupCodes = new ArrayList<>();
		String secret = enableTwoFactor(backupCodes);
		// Enabling returns ten backup codes.
		assertEquals(10, backupCodes.size());
		assertTrue(MidaLor.isTwoFactorAuthenticationEnabled());

		List<String> challenges = new ArrayList<>();
		// Every challenge is recorded and answered with the code the secret gives at that moment,
		// so the count shows how many times the SDK asked.
		MidaLor.twoFactorAuthenticationManager.setChallengePolicy(l -> {
			challenges.add("asked");
			l.onComplete(BackendStandIn.otpCode(secret));
		});
		assertOk(call(MidaLor::logOut));
		assertOk(call(l -> MidaLor.authenticationManager.signInWithEmail("ann@example.com", "secret", l)));
		// Exactly one challenge for the sign-in, not one per request.
		assertEquals(1, challenges.size());
		assertEquals("ann@example.com", MidaLor.getCurrentUser().getEmail());
		assertTrue(MidaLor.isTwoFactorAuthenticationEnabled());

		MidaLor.getCurrentUser().setEmail("ann2@example.com");
		// Pushing a changed email is challenged too, and the change goes through, which the mail
		// sent to the new address shows.
		value(d -> MidaLor.usersManager.pushCurrent(d::accept));
		assertEquals(2, challenges.size());
		assertEquals(1, backend.getMail("ann2@example.com").size());

		// a cancelled challenge gives no code
		MidaLor.twoFactorAuthenticationManager.setDeactivationPolicy(l -> l.onComplete(null));
		// A policy that answers with null (a cancelled prompt) gets this message rather than a
		// code.
		assertEquals("Invalid code provided", ((RaveException) call(l -> MidaLor.twoFactorAuthenticationManager.disableTwoFactorAuthentication(l))).getMessage());
		// A backup code is accepted in place of a time-based code to disable.
		MidaLor.twoFactorAuthenticationManager.setDeactivationPolicy(l -> l.onComplete(backupCodes.get(0)));
		assertOk(call(l -> MidaLor.twoFactorAuthenticationManager.disableTwoFactorAuthentication(l)));
		assertFalse(MidaLor.isTwoFactorAuthenticationEnabled());
	}

	@Test
	public void aGuestWhoseFacebookBelongsToATwoFactorAccountIsMergedIntoItAfterOneChallenge() {
		RaveAuthentication.registerConnectPlugin("Facebook");
		FacebookStandIn.setSignedInAccount("ann", "fb-ann", "fb-token");
		backend.addExternalAccount("facebook", "fb-token", "fb-ann", "ann");
		startSignedIn("ann@example.com", "secret");
		String ann = MidaLor.getCurrentUser().getRaveId();
		// Connecting while signed in as ann links fb-ann to ann's account.
		assertOk(call(l -> MidaLor.connectTo("Facebook", l)));
		String secret = enableTwoFactor(new ArrayList<>());
		List<String> challenges = new ArrayList<>();
		MidaLor.twoFactorAuthenticationManager.setChallengePolicy(l -> {
			challenges.add("asked");
			l.onComplete(BackendStandIn.otpCode(secret));
		});
		assertOk(call(MidaLor::logOut));
		// After logOut a new guest is created asynchronously; wait for a user that is not ann,
		// then for that guest's session.
		waitUntil(() -> MidaLor.getCurrentUser() != null && !ann.equals(MidaLor.getCurrentUser().getRaveId()));
		waitForSession();

		// the connect finds fb-ann linked to ann: the guest is merged into ann after one challenge
		List<Object> results = new ArrayList<>();
		// The listener records OK or the exception, so the list shows both how many times it was
		// called and with what.
		MidaLor.connectTo("Facebook", e -> results.add(e == null ? OK : e));
		waitUntil(() -> !results.isEmpty());
		// Exactly one result, and it is a success.
		assertEquals(Collections.singletonList(OK), results);
		assertEquals(1, challenges.size());
		assertEquals(ann, MidaLor.getCurrentUser().getRaveId());
	}

	@Test
	public void twoFactorRefusals() {
		start();
		// Each step supplies what the previous one lacked: a guest gets 41, and a signed-in user
		// with no URL handler or policy gets 42.
		assertEquals(41, code(error(this::enable)));
		assertOk(call(l -> MidaLor.authenticationManager.signUpWithEmail("ann@example.com", "secret", l)));
		assertOk(call(l -> MidaLor.authenticationManager.signInWithEmail("ann@example.com", "secret", l)));
		assertEquals(42, code(error(this::enable)));
		// A handler that cannot handle the provisioning URL gives 40.
		MidaLor.twoFactorAuthenticationManager.setUrlHandler(urlHandler(false, url -> { }));
		MidaLor.twoFactorAuthenticationManager.setActivationPolicy(l -> l.onComplete(""));
		assertEquals(40, code(error(this::enable)));
		// A handler that accepts the URL, with an activation policy that answers with an empty
		// string, gives the invalid-code message.
		MidaLor.twoFactorAuthenticationManager.setUrlHandler(urlHandler(true, url -> { }));
		assertEquals("Invalid code provided", error(this::enable).getMessage());
		// A code that is not digits gives 208, and enabling never succeeded along the way.
		MidaLor.twoFactorAuthenticationManager.setActivationPolicy(l -> l.onComplete("abcdef"));
		assertEquals(208, code(error(this::enable)));
		assertFalse(MidaLor.isTwoFactorAuthenticationEnabled());

		setNetwork(false);
		// Offline, enabling fails with this message instead of a code.
		assertEquals("Must be online to use this functionality.", error(this::enable).getMessage());
	}

	@Test
	public void crossAppLoginTakesTheAccountAnotherAppOfTheFamilySharesUnlessOptedOut() throws Exception {
		start();
		// Cross-app login is enabled from the start.
		assertEquals(RaveCALState.STATE_ENABLED, MidaLor.authenticationManager.getCALState());
		String guest = MidaLor.getCurrentUser().getRaveId();
		// Right after start this app already shares its guest's id.
		assertEquals(guest, shared().getString("uuid"));
		String ann = signUp("ann@example.com");

		shareFromOtherApp(ann, false);
		// an opted-out player stays who they are
		MidaLor.authenticationManager.setCALOptOut(true);
		assertOk(call(l -> MidaLor.authenticationManager.checkCrossAppLogin(l)));
		assertEquals(guest, MidaLor.getCurrentUser().getRaveId());
		assertEquals(RaveCALState.STATE_OPTED_OUT, MidaLor.authenticationManager.getCALState());
		MidaLor.authenticationManager.setCALOptOut(false);
		// Clearing the opt-out gives STATE_NONE, not STATE_ENABLED; the state becomes enabled
		// again only after the next check.
		assertEquals(RaveCALState.STATE_NONE, MidaLor.authenticationManager.getCALState());

		assertOk(call(l -> MidaLor.authenticationManager.checkCrossAppLogin(l)));
		// Now the check takes over ann's account, and this app's share is rewritten with ann's id
		// and this app's package.
		assertEquals(ann, MidaLor.getCurrentUser().getRaveId());
		assertTrue(MidaLor.isAuthenticated());
		assertEquals(RaveCALState.STATE_ENABLED, MidaLor.authenticationManager.getCALState());
		JSONObject shared = shared();
		assertEquals(ann, shared.getString("uuid"));
		assertEquals(activity.getPackageName(), shared.getString("app"));
	}

	@Test
	public void crossAppLoginSkipsTwoFactorAccountsAndUnknownOrMalformedIds() throws Exception {
		start();
		String guest = MidaLor.getCurrentUser().getRaveId();
		String ann = signUp("ann@example.com");
		// Each share must leave the guest in place: ann marked as two-factor (a non-empty second
		// entry), a well-formed id no account has, and a malformed id.
		for (String[] share : new String[][] {{ann, "2fa"}, {"0123456789abcdef0123456789abcdef", ""}, {"not-an-id", ""}}) {
			shareFromOtherApp(share[0], !share[1].isEmpty());
			assertOk(call(l -> MidaLor.authenticationManager.checkCrossAppLogin(l)));
			assertEquals(guest, MidaLor.getCurrentUser().getRaveId());
		}
	}

	private boolean exists(String email) {
		return this.<Boolean>value(d -> MidaLor.usersManager.checkAccountExists(email, (exists, thirdParty, e) -> d.accept(exists, e)));
	}

	private String signUp(String email) {
		assertOk(call(l -> MidaLor.authenticationManager.signUpWithEmail(email, "secret", l)));
		// Looks the new account up by email to get its id, since signing up does not make it the
		// current user.
		return this.<RaveUser>value(d -> MidaLor.usersManager.fetchUser(RaveUserReference.byEmail(email), d::accept)).getRaveId();
	}

	private void enable(BiConsumer<List<String>, RaveException> listener) {
		// Adapts the two-argument listener that value and error pass in to the listener type that
		// enableTwoFactorAuthentication takes.
		MidaLor.twoFactorAuthenticationManager.enableTwoFactorAuthentication(listener::accept);
	}

	/**
	 * Enables two-factor authentication as a user does: the URL handler gives the provisioning URL
	 * to an authenticator app, and the activation policy answers with the code the app shows.
	 * Returns the secret.
	 */
	private String enableTwoFactor(List<String> backupCodes) {
		// Holds the activation listener until the URL handler answers it, so handleUrl works only
		// if the policy is asked before the URL is handed over; otherwise asked.get() is null.
		AtomicReference<RaveTwoFactorChallengeListener> asked = new AtomicReference<>();
		AtomicReference<String> secret = new AtomicReference<>();
		MidaLor.twoFactorAuthenticationManager.setActivationPolicy(asked::set);
		MidaLor.twoFactorAuthenticationManager.setUrlHandler(urlHandler(true, url -> {
			// The secret is read from the provisioning URL's "secret" query parameter, as an
			// authenticator app would read it.
			secret.set(android.net.Uri.parse(url).getQueryParameter("secret"));
			asked.get().onComplete(BackendStandIn.otpCode(secret.get()));
		}));
		// value waits for the enable listener and fails on an error; the list it reports holds the
		// backup codes.
		backupCodes.addAll(value(this::enable));
		return secret.get();
	}

	/**
	 * canHandle decides what canHandleURL answers, and app receives every URL handed to handleUrl.
	 */
	private static RaveTwoFactorAuthenticationURLHandler urlHandler(boolean canHandle, java.util.function.Consumer<String> app) {
		return new RaveTwoFactorAuthenticationURLHandler() {
			@Override
			public boolean canHandleURL(String url) {
				return canHandle;
			}

			@Override
			public void handleUrl(String url) {
				app.accept(url);
			}
		};
	}

	/** What the app's cross-app login shares with the other apps of its family. */
	private JSONObject shared() throws Exception {
		// registerReceiver with a null receiver returns the current sticky intent for the filter
		// without registering anything, or null if none was sent.
		Intent sticky = activity.registerReceiver(null, new IntentFilter(CAL_BROADCAST));
		return new JSONObject(sticky.getStringExtra("data"));
	}

	/** Another app of the family sharing its signed-in user, as its cross-app login does. */
	private void shareFromOtherApp(String uuid, boolean twoFactor) throws Exception {
		JSONObject data = new JSONObject().put("uuid", uuid).put("username", "").put("displayname", "")
				.put("is_anonymous", false).put("otp_enabled", twoFactor).put("server", backend.getUrl())
				.put("last_modified", System.currentTimeMillis()).put("app", "com.example.othergame");
		// The broadcast is sticky so it is still there when the check reads it; idling the main
		// looper delivers it before the caller goes on.
		activity.sendStickyBroadcast(new Intent(CAL_BROADCAST).putExtra("data", data.toString()));
		shadowOf(Looper.getMainLooper()).idle();
	}
}
