// Stand-in for the Facebook Android SDK: the sharer and the result of a share.
package com.facebook.share;

public interface Sharer {

	/**
	 * The result of a completed share.
	 */
	final class Result {

		public Result() {
		}
	}
}
