package co.midalor.sdk.internal.net.action.v2.groups;

/**
 * Group operations that schedule a request and return an action id straight away instead of a
 * result. Group keys are placed into request paths as given, and uuid parameters are Rave ids.
 * rejectGroupInvite and acceptGroupInvite take no uuid; for rejection, the implementation supplies
 * the current user's Rave id.
 */
public interface IGroupsApiController {

  /**
   * Invoked to retrieve a group
   * 
   * @param groupKey the key of the group
   * @return action id of the scheduled action
   */
  public int getGroup(String groupKey);

  /**
   * Invoked to retrieve all groups
   * 
   * @return action id of the scheduled action
   */
  public int getGroups();

  /**
   * Get groups that match the query
   * 
   * @param query the search query
   * 
   * @return the action id of the scheduled action
   */
  public int getGroupsByQuery(String query);

  /**
   * Invoked to retrieve all groups the current user belongs to
   * 
   * @return action id of the scheduled action
   */
  public int getMyGroups();

  /**
   * Get my groups that match the query
   * 
   * @param query the search query
   * 
   * @return the action id of the scheduled action
   */
  public int getMyGroupsByQuery(String query);

  /**
   * Creates a group
   * 
   * @param key GROUP key
   * @param displayName GROUP display name
   * @param isPrivate, indicates whether or not the group is private
   * @param isVisible, indicates whether or not the group is visible
   * @param isClosed, indicates whether or not the group is closed
   * @return action id of the scheduled action
   */
  public int createGroup(String key, String displayName, boolean isPrivate, boolean isVisible, boolean isClosed);

  /**
   * Modify a group
   * 
   * @param key GROUP key
   * @param displayName GROUP display name
   * @param isPrivate, indicates whether or not the group is private
   * @param isVisible, indicates whether or not the group is visible
   * @param isClosed, indicates whether or not the group is closed
   * @return action id of the scheduled action
   */
  public int modifyGroup(String key, String displayName, boolean isPrivate, boolean isVisible, boolean isClosed);

  /**
   * Delete a group
   * 
   * @param key GROUP key
   * @return action id of the scheduled action
   */
  public int deleteGroup(String key);

  /**
   * Get the group members
   * 
   * @param key GROUP Key
   * @return action id of the scheduled action
   */
  public int getGroupMembers(String key);

  /**
   * Get a group member
   * 
   * @param key GROUP Key
   * @param uuid Rave id of the member
   * @return action id of the scheduled action
   */
  public int getGroupMember(String key, String uuid);

  /**
   * Remove a group member
   * 
   * @param groupKey GROUP Key
   * @param uuid Rave id of the member
   * @return action id of the scheduled action
   */
  public int removeGroupMember(String groupKey, String uuid);

  /**
   * Is a user a group member
   * 
   * @param groupKey GROUP Key
   * @param uuid Rave id of the user
   * @return action id of the scheduled action
   */
  public int getIsUserInGroup(String groupKey, String uuid);

  /**
   * Change a group member role
   * 
   * @param groupKey GROUP Key
   * @param uuid Rave id of the member
   * @param role GROUP role
   * @return action id of the scheduled action
   */
  public int changeGroupMemberRole(String groupKey, String uuid, GroupRole role);

  /**
   * Get group applications
   * 
   * @param key GROUP key
   * @return action id of the scheduled action
   */
  public int getGroupApplications(String key);

  /**
   * Create a group application
   * 
   * @param groupKey GROUP Key
   * @param uuid Rave id of the member
   * @return action id of the scheduled action
   */
  public int createGroupApplication(String groupKey, String uuid);

  /**
   * Revoke a group application
   * 
   * @param groupKey GROUP id tag
   * @param uuid Rave id of the member
   * @return action id of the scheduled action
   */
  public int revokeGroupApplication(String groupKey, String uuid);

  /**
   * Accept a group application
   * 
   * @param groupKey GROUP id tag
   * @param uuid Rave id of the member
   * @return action id of the scheduled action
   */
  public int acceptGroupApplication(String groupKey, String uuid);

  /**
   * Reject a group application
   * 
   * @param groupKey GROUP id tag
   * @param uuid Rave id of the member
   * @return action id of the scheduled action
   */
  public int rejectGroupApplication(String groupKey, String uuid);

  /**
   * Get applications from back end
   * 
   * @return action id of the scheduled action
   */
  public int getMyApplications();

  /**
   * Get join invites
   * 
   * @param key GROUP key
   * @return action id of the scheduled action
   */
  public int getGroupInvites(String key);

  /**
   * Create a group invite
   * 
   * @param groupKey GROUP Key
   * @param uuid Rave id of the member
   * @return action id of the scheduled action
   */
  public int createGroupInvite(String groupKey, String uuid);

  /**
   * Reject a group invite
   * 
   * @param groupKey GROUP id tag
   * @return action id of the scheduled action
   */
  public int rejectGroupInvite(String groupKey);

  /**
   * Revoke a group invite
   * 
   * @param groupKey GROUP id tag
   * @param uuid Rave id of the member
   * @return action id of the scheduled action
   */
  public int revokeGroupInvite(String groupKey, String uuid);

  /**
   * Accept a group invite.
   * 
   * @param groupKey GROUP id tag
   * @return action id of the scheduled action
   */
  public int acceptGroupInvite(String groupKey);

  /**
   * Get invites from back end
   * 
   * @return action id of the scheduled action
   */
  public int getMyInvites();

  /**
   * Get group blocked users/members
   * 
   * @param key GROUP key
   * @return action id of the scheduled action
   */
  public int getGroupBlockedUsers(String key);

  /**
   * Create a group user block
   * 
   * @param groupKey GROUP Key
   * @param uuid Rave id of the member
   * @return action id of the scheduled action
   */
  public int createGroupUserBlock(String groupKey, String uuid);

  /**
   * Revoke a group user block
   * 
   * @param groupKey GROUP Key
   * @param uuid Rave id of the member
   * @return action id of the scheduled action
   */
  public int revokeGroupUserBlock(String groupKey, String uuid);

}
