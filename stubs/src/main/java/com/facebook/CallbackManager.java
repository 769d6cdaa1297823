// Stand-in for the Facebook Android SDK: the callback manager that activity results are handed to.
package com.facebook;

import android.content.Intent;

/**
 * The stand-in's login and share screens answer their callbacks directly, so no activity result
 * of theirs comes back through here.
 */
public interface CallbackManager {

	/**
	 * @return true when the result was one of the SDK's; always false in the stand-in
	 */
	boolean onActivityResult(int requestCode, int resultCode, Intent data);

	class Factory {

		public static CallbackManager create() {
			return (requestCode, resultCode, data) -> false;
		}
	}
}
