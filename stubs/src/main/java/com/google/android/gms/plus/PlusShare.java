// Stand-in for Google Play services (Google+): share intents and the deep link id of an incoming share.
package com.google.android.gms.plus;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.plus.model.people.Person;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds an ACTION_SEND intent for Google+. The content deep link id travels as the
 * EXTRA_CONTENT_DEEP_LINK_ID extra; an app opened from a share finds it there in its launch intent.
 */
public final class PlusShare {

	public static final String EXTRA_CONTENT_DEEP_LINK_ID = "com.google.android.apps.plus.CONTENT_DEEP_LINK_ID";
	public static final String EXTRA_CONTENT_URL = "com.google.android.apps.plus.CONTENT_URL";
	public static final String EXTRA_CALL_TO_ACTION = "com.google.android.apps.plus.CALL_TO_ACTION";
	public static final String EXTRA_SENDER_ID = "com.google.android.apps.plus.SENDER_ID";
	public static final String EXTRA_RECIPIENT_IDS = "com.google.android.apps.plus.RECIPIENT_IDS";

	private PlusShare() {
	}

	/**
	 * @return the deep link id the intent carries, or null
	 */
	public static String getDeepLinkId(Intent intent) {
		return (intent == null) ? null : intent.getStringExtra(EXTRA_CONTENT_DEEP_LINK_ID);
	}

	public static class Builder {

		private final Intent intent = new Intent(Intent.ACTION_SEND);

		public Builder(Activity activity) {
			intent.setPackage("com.google.android.apps.plus");
		}

		public Builder setText(CharSequence text) {
			intent.putExtra(Intent.EXTRA_TEXT, text);
			return this;
		}

		public Builder setType(String mimeType) {
			intent.setType(mimeType);
			return this;
		}

		public Builder setStream(Uri streamUri) {
			intent.putExtra(Intent.EXTRA_STREAM, streamUri);
			return this;
		}

		/**
		 * The call-to-action is kept as "label|url|deepLinkId".
		 */
		public Builder addCallToAction(String label, Uri uri, String deepLinkId) {
			intent.putExtra(EXTRA_CALL_TO_ACTION, label + "|" + uri + "|" + deepLinkId);
			return this;
		}

		public Builder setContentUrl(Uri uri) {
			intent.putExtra(EXTRA_CONTENT_URL, (uri == null) ? null : uri.toString());
			return this;
		}

		public Builder setContentDeepLinkId(String deepLinkId) {
			intent.putExtra(EXTRA_CONTENT_DEEP_LINK_ID, deepLinkId);
			return this;
		}

		public Builder setRecipients(Person user, List<Person> recipientList) {
			ArrayList<String> ids = new ArrayList<>();
			for (Person p : recipientList) {
				ids.add(p.getId());
			}
			intent.putExtra(EXTRA_SENDER_ID, (user == null) ? null : user.getId());
			intent.putStringArrayListExtra(EXTRA_RECIPIENT_IDS, ids);
			return this;
		}

		public Intent getIntent() {
			return intent;
		}
	}
}
