package co.midalor.sdk.internal.net.action.v2.groups;

import android.os.Bundle;

import co.midalor.sdk.internal.net.action.v2.pojo.BaseResponseEntity;
import co.midalor.sdk.internal.net.action.v2.pojo.IBaseResponseProcessor;

/**
 * One callback per action, each named after the action class it answers. Callbacks with a Bundle
 * also receive extras from the original request; the others get only the response. CreateGroup and
 * ModifyGroup both deliver GetGroupResponseEntity, and the four group-list callbacks share
 * GetGroupsResponseEntity. So the method called, not the argument type, tells which request a
 * reply belongs to.
 */
public interface IGroupsApiResponseProcessor extends IBaseResponseProcessor {

  /**
   * 
   * @param response the response object of the GetGroup action.
   */
  public void GetGroup(GetGroupResponseEntity response);

  /**
   * 
   * @param response the response object of the GetGroups action.
   */
  public void GetGroups(GetGroupsResponseEntity response);

  /**
   * 
   * @param response the response object of the GetGroupsByQuery action.
   */
  public void GetGroupsByQuery(GetGroupsResponseEntity response);

  /**
   * 
   * @param response the response object of the GetMyGroups action.
   */
  public void GetMyGroups(GetGroupsResponseEntity response);

  /**
   * 
   * @param response the response object of the GetMyGroupsByQuery action.
   */
  public void GetMyGroupsByQuery(GetGroupsResponseEntity response);

  /**
   * 
   * @param response the response object of the CreateGroup action.
   */
  public void CreateGroup(GetGroupResponseEntity response);

  /**
   * 
   * @param response the response object of the ModifyGroup action.
   */
  public void ModifyGroup(GetGroupResponseEntity response);

  /**
   * 
   * @param response the response object of the DeleteGroup action.
   */
  public void DeleteGroup(BaseResponseEntity response, Bundle bundle);

  /**
   * 
   * @param response the response object of the GetGroupMembers action.
   */
  public void GetGroupMembers(GetGroupMembersResponseEntity response, Bundle bundle);

  /**
   * 
   * @param response the response object of the GetGroupMember action.
   */
  public void GetGroupMember(GetGroupMemberResponseEntity response, Bundle bundle);

  /**
   * 
   * @param response the response object of the RemoveGroupMember action.
   */
  public void RemoveGroupMember(BaseResponseEntity response);

  /**
   * 
   * @param response the response object of the ChangeGroupMemberRole action.
   */
  public void ChangeGroupMemberRole(BaseResponseEntity response);

  /**
   * Get the applications of a group.
   * 
   * @param response the response object of the GetGroupApplications action.
   * @param extras from the original request.
   * 
   */
  public void GetGroupApplications(GetGroupApplicationsResponseEntity response, Bundle extras);

  /**
   * 
   * @param response the response object of the CreateGroupApplication action.
   */
  public void CreateGroupApplication(BaseResponseEntity response);

  /**
   * 
   * @param response the response object of the RevokeGroupApplication action.
   */
  public void RevokeGroupApplication(BaseResponseEntity response);

  /**
   * 
   * @param response the response object of the AcceptGroupApplication action.
   */
  public void AcceptGroupApplication(BaseResponseEntity response);

  /**
   * 
   * @param response the response object of the RejectGroupApplication action.
   */
  public void RejectGroupApplication(BaseResponseEntity response);

  /**
   * Get the group applications of the current user.
   * 
   * @param response the response object of the GetMyGroupApplications action.
   * @param extras from the original request.
   * 
   */
  public void GetMyGroupApplications(GetMyGroupApplicationsResponseEntity response, Bundle extras);

  /**
   * Get the join invites of a group.
   * 
   * @param response the response object of the GetGroupJoinInvites action.
   * @param bundle from the original request.
   * 
   */
  public void GetGroupJoinInvites(GetGroupJoinInvitesResponseEntity response, Bundle bundle);

  /**
   * 
   * @param response the response object of the CreateGroupInvite action.
   */
  public void CreateGroupInvite(BaseResponseEntity response);

  /**
   * 
   * @param response the response object of the RevokeGroupInvite action.
   */
  public void RevokeGroupInvite(BaseResponseEntity response);

  /**
   * 
   * @param response the response object of the RejectGroupInvite action.
   */
  public void RejectGroupInvite(BaseResponseEntity response);

  /**
   * 
   * @param response the response object of the AcceptGroupInvite action.
   */
  public void AcceptGroupInvite(BaseResponseEntity response);

  /**
   * 
   * @param response the response object of the GetGroupBlockedUsers action.
   * @param bundle from the original request.
   * 
   */
  public void GetGroupBlockedUsers(GetGroupBlockedUsersResponseEntity response, Bundle bundle);

  /**
   * 
   * @param response the response object of the CreateGroupUserBlock action.
   */
  public void CreateGroupUserBlock(BaseResponseEntity response);

  /**
   * 
   * @param response the response object of the RevokeGroupUserBlock action.
   */
  public void RevokeGroupUserBlock(BaseResponseEntity response);

  /**
   * Get if user is in group
   * 
   * @param response the response object of the GetIsUserInGroup action.
   * @param bundle from the original request.
   * 
   */
  public void GetIsUserInGroup(GetIsUserInGroupResponseEntity response, Bundle bundle);

  /**
   * Get the group invites of the user.
   * 
   * @param response the response object of the GetMyGroupInvites action.
   * 
   */
  public void GetMyGroupInvites(GetMyGroupInvitesResponseEntity response);
}
