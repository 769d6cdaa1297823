package co.midalor.sdk;

import co.midalor.sdk.internal.core.RaveCoreAuthentication;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Helpers for the account tests: a start that waits for the guest session, signing up and in with
 * an email, and listeners that report a value with an exception.
 */
public abstract class AccountsTestCase extends SdkTestCase {

	/** Initializes and checks that the guest has its session. */
	protected void start() {
		initialize();
		assertNotNull(((RaveCoreAuthentication) MidaLor.authenticationManager).getSessionID());
	}

	/** Starts, signs up an account with the email and signs in with it. */
	protected void startSignedIn(String email, String password) {
		start();
		assertOk(call(l -> MidaLor.authenticationManager.signUpWithEmail(email, password, l)));
		assertOk(call(l -> MidaLor.authenticationManager.signInWithEmail(email, password, l)));
		assertTrue(MidaLor.isAuthenticated());
	}

	/** Runs an operation whose listener reports a value and an exception; fails on the exception. */
	protected <T> T value(Consumer<BiConsumer<T, RaveException>> operation) {
		Object[] result = report(operation);
		if (result[1] != null) {
			throw new AssertionError("expected success, got " + result[1], (Throwable) result[1]);
		}
		@SuppressWarnings("unchecked")
		T value = (T) result[0];
		return value;
	}

	/** Runs an operation whose listener reports a value and an exception; returns the exception. */
	protected <T> RaveException error(Consumer<BiConsumer<T, RaveException>> operation) {
		Object[] result = report(operation);
		assertNotNull("expected an error, got " + result[0], result[1]);
		return (RaveException) result[1];
	}

	private <T> Object[] report(Consumer<BiConsumer<T, RaveException>> operation) {
		AtomicReference<Object[]> result = new AtomicReference<>();
		operation.accept((value, e) -> result.set(new Object[] {value, e}));
		waitUntil(() -> result.get() != null);
		return result.get();
	}

	protected static int code(Object result) {
		assertTrue("expected a RaveException, got " + result, result instanceof RaveException);
		return ((RaveException) result).getErrorCode();
	}
}
