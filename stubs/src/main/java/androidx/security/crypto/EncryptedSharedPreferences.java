// Stand-in for AndroidX Security's EncryptedSharedPreferences (an AAR-only library): no device keystore here,
// it opens the shared preferences file of that name.
package androidx.security.crypto;

import android.content.Context;
import android.content.SharedPreferences;

public class EncryptedSharedPreferences {

	public enum PrefKeyEncryptionScheme { AES256_SIV }

	public enum PrefValueEncryptionScheme { AES256_GCM }

	public static SharedPreferences create(String fileName, String masterKeyAlias, Context context,
			PrefKeyEncryptionScheme keyScheme, PrefValueEncryptionScheme valueScheme) {
		return context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
	}
}
