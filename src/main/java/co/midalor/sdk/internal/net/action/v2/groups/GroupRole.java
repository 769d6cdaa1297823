package co.midalor.sdk.internal.net.action.v2.groups;

/**
 * Role of a user in a group. A role change sends the constant's name in lower case, e.g. "admin".
 */
public enum GroupRole {
  OWNER,
  ADMIN,
  USER,
  NON_MEMBER
}
