/*
 * A user lookup is expressed as a key/value pair. Each static factory returns an anonymous
 * subclass that pairs a fixed key with the captured argument.
 */
package co.midalor.sdk.core;

/**
 * 
 * A reference to a user via a lookup.
 * 
 * 
 */
public abstract class RaveUserReference {

    public abstract String getKey();

    public abstract String getValue();

    /**
     * The argument is captured as given, with no null or format check, so a null email yields a
     * null getValue.
     */
    public static RaveUserReference byEmail(final String email) {
	return new RaveUserReference() {

	    @Override
	    public String getKey() {
		return "email";
	    }

	    @Override
	    public String getValue() {
		return email;
	    }
	};
    }

    public static RaveUserReference byUsername(final String username) {
	return new RaveUserReference() {

	    @Override
	    public String getKey() {
		return "username";
	    }

	    @Override
	    public String getValue() {
		return username;
	    }
	};
    }

    /**
     * The key reported here is "uuid", not a name derived from the method.
     */
    public static RaveUserReference byRaveId(final String raveid) {
	return new RaveUserReference() {

	    @Override
	    public String getKey() {
		return "uuid";
	    }

	    @Override
	    public String getValue() {
		return raveid;
	    }
	};
    }

}
