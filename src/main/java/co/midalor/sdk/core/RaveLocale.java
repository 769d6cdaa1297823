package co.midalor.sdk.core;

/**
 * The locale the SDK runs in, as MidaLor.getLocale reports it.
 */
public interface RaveLocale {

    /**
     * @return lower-case "language_region", e.g. "en_us"
     */
    String getIdentifier();

    String getLanguage();

    String getRegion();
}
