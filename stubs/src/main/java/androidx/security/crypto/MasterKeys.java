// Stand-in for AndroidX Security's MasterKeys (an AAR-only library): no device keystore here, it gives the alias.
package androidx.security.crypto;

public class MasterKeys {

	public static final String AES256_GCM_SPEC = "_androidx_security_master_key_";

	public static String getOrCreate(String keySpec) {
		return keySpec;
	}
}
