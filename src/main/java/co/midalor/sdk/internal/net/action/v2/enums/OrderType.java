package co.midalor.sdk.internal.net.action.v2.enums;

/**
 * Sort order of a feed request; sent as the constant's name in the "order" query parameter.
 */
public enum OrderType {
    ASC,
    DESC
}
