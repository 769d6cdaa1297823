// Stand-in for Google Play services: a task; the stand-ins' tasks are complete when handed out.
package com.google.android.gms.tasks;

import com.google.android.gms.GoogleStandIn;

public final class Task<TResult> {

	private final TResult result;
	private final Exception exception;

	private Task(TResult result, Exception exception) {
		this.result = result;
		this.exception = exception;
	}

	public static <TResult> Task<TResult> forResult(TResult result) {
		return new Task<>(result, null);
	}

	public static <TResult> Task<TResult> forException(Exception exception) {
		return new Task<>(null, exception);
	}

	public boolean isSuccessful() {
		return exception == null;
	}

	/**
	 * @throws IllegalStateException wrapping the failure when the task failed
	 */
	public TResult getResult() {
		if (exception != null) {
			throw new IllegalStateException(exception);
		}
		return result;
	}

	public Exception getException() {
		return exception;
	}

	/**
	 * The listener runs on the main looper.
	 */
	public Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener) {
		GoogleStandIn.post(() -> listener.onComplete(this));
		return this;
	}
}
