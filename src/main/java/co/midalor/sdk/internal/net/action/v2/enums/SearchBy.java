package co.midalor.sdk.internal.net.action.v2.enums;

/**
 * Fields users can be looked up by. toString gives the query parameter name, e.g. "email".
 */
public enum SearchBy {
    EMAIL("email");

    private final String mParamName;

    private SearchBy(String paramName) {
        this.mParamName = paramName;
    }

    @Override
    public String toString() {
        return mParamName;
    }
}
