package co.midalor.sdk.internal.net.action.v2;

import java.io.Serializable;

/**
 * Request entity type of actions that send no body of their own: their path and query carry
 * everything.
 */
public class EmptyRequestEntity implements Serializable {
    private static final long serialVersionUID = 4410917282766468345L;
}
