package co.midalor.sdk.internal;

import android.os.Bundle;

import co.midalor.sdk.internal.cache.RaveMeCache;
import co.midalor.sdk.internal.net.action.v2.groups.GetGroupApplicationsResponseEntity;
import co.midalor.sdk.internal.net.action.v2.groups.GetGroupBlockedUsersResponseEntity;
import co.midalor.sdk.internal.net.action.v2.groups.GetGroupJoinInvitesResponseEntity;
import co.midalor.sdk.internal.net.action.v2.groups.GetGroupMemberResponseEntity;
import co.midalor.sdk.internal.net.action.v2.groups.GetGroupMembersResponseEntity;
import co.midalor.sdk.internal.net.action.v2.groups.GetGroupResponseEntity;
import co.midalor.sdk.internal.net.action.v2.groups.GetGroupsResponseEntity;
import co.midalor.sdk.internal.net.action.v2.groups.GetIsUserInGroupResponseEntity;
import co.midalor.sdk.internal.net.action.v2.groups.GetMyGroupApplicationsResponseEntity;
import co.midalor.sdk.internal.net.action.v2.groups.GetMyGroupInvitesResponseEntity;
import co.midalor.sdk.internal.net.action.v2.groups.GroupRole;
import co.midalor.sdk.internal.net.action.v2.groups.GroupsApiController;
import co.midalor.sdk.internal.net.action.v2.groups.IGroupsApiResponseProcessor;
import co.midalor.sdk.internal.net.action.v2.pojo.BaseResponseEntity;
import co.midalor.sdk.internal.net.action.v2.pojo.ErrorEntity;

import java.util.List;

/**
 * Facade for group requests. Each request method only forwards to GroupsApiController and returns
 * nothing. Replies come back through GroupResponseProcessor, which updates the shared RaveMeCache
 * and then publishes the data.
 */
public class RaveGroupsApiManager extends RaveBaseManager<IGroupsApiResponseProcessor, GroupsApiController> {
    private static final String TAG = RaveGroupsApiManager.class.getSimpleName();
    /**
     * Every result this processor publishes uses this one id. No published result carries a
     * per-request id.
     */
    private static final int DEF_OP_ID = -1;
    private RaveMeCache cache;

    public RaveMeCache getCache() {
        return cache;
    }

    public RaveGroupsApiManager(RaveSessionMediator mediator) {
        super(mediator);
        // Built from the same mediator passed to the base manager. getCache returns this one
        // instance, so callers read what the response processor writes.
        cache = new RaveMeCache(mediator);
    }

    @Override
    public Class<GroupsApiController> getApiController() {
        // Must stay in step with the class every request method passes to
        // mMediator.getApiController.
        return GroupsApiController.class;
    }

    @Override
    public IGroupsApiResponseProcessor getResponseProcessor() {
        // A new processor is made on each call. It keeps no state of its own and writes through
        // the outer cache field, so every instance updates the same cache.
        return new GroupResponseProcessor();
    }

    /**
     * Gets a single group.
     * @param groupKey Group key.
     */
    public void getGroup(String groupKey) {
        mMediator.getApiController(GroupsApiController.class).getGroup(groupKey);
    }

    /**
     * Gets all groups.
     */
    public void getGroups() {
        mMediator.getApiController(GroupsApiController.class).getGroups();
    }

    /**
     * Gets groups with a query.
     * @param query Search query.
     */
    public void getGroupsByQuery(String query) {
        mMediator.getApiController(GroupsApiController.class).getGroupsByQuery(query);
    }

    /**
     * Gets my groups.
     */
    public void getMyGroups() {
        mMediator.getApiController(GroupsApiController.class).getMyGroups();
    }

    /**
     * Gets my groups with a query.
     * @param query Search query.
     */
    public void getMyGroupsByQuery(String query) {
        mMediator.getApiController(GroupsApiController.class).getMyGroupsByQuery(query);
    }

    /**
     * Creates a group.
     * @param groupKey Group key.
     * @param displayName Group display name.
     * @param isPrivate Whether the group is private.
     * @param isVisible Whether the group is visible.
     * @param isClosed Whether the group is closed.
     */
    public void createGroup(String groupKey, String displayName, boolean isPrivate, boolean isVisible, boolean isClosed) {
        mMediator.getApiController(GroupsApiController.class).createGroup(groupKey, displayName, isPrivate, isVisible, isClosed);
    }

    /**
     * Modifies a group.
     * @param groupKey Group key.
     * @param displayName New display name.
     * @param isPrivate Whether the group is private.
     * @param isVisible Whether the group is visible.
     * @param isClosed Whether the group is closed.
     */
    public void modifyGroup(String groupKey, String displayName, boolean isPrivate, boolean isVisible, boolean isClosed) {
        mMediator.getApiController(GroupsApiController.class).modifyGroup(groupKey, displayName, isPrivate, isVisible, isClosed);
    }

    /**
     * Deletes a group.
     * @param groupKey Group key.
     */
    public void deleteGroup(String groupKey) {
        mMediator.getApiController(GroupsApiController.class).deleteGroup(groupKey);
    }

    /**
     * Gets members of a group.
     * @param groupKey Group key.
     */
    public void getGroupMembers(String groupKey) {
        mMediator.getApiController(GroupsApiController.class).getGroupMembers(groupKey);
    }

    /**
     * Gets a group member of a group.
     * @param groupKey Group key.
     * @param uuid Member uuid.
     */
    public void getGroupMember(String groupKey, String uuid) {
        mMediator.getApiController(GroupsApiController.class).getGroupMember(groupKey, uuid);
    }

    /**
     * Changes member role in a group.
     * @param groupKey Group key.
     * @param uuid Member uuid who's role is to be changed.
     * @param newRole New role.
     */
    public void changeGroupMemberRole(String groupKey, String uuid, GroupRole newRole) {
        mMediator.getApiController(GroupsApiController.class).changeGroupMemberRole(groupKey, uuid, newRole);
    }

    /**
     * Removes a member from a group.
     * @param groupKey Group key.
     * @param uuid Member uuid who is to be removed.
     */
    public void revokeGroupMembership(String groupKey, String uuid) {
        // The controller call is removeGroupMember, not a revoke call.
        mMediator.getApiController(GroupsApiController.class).removeGroupMember(groupKey, uuid);
    }

    /**
     * Gets all open group applications.
     * @param groupKey Group key.
     */
    public void getGroupApplications(String groupKey) {
        mMediator.getApiController(GroupsApiController.class).getGroupApplications(groupKey);
    }

    /**
     * Apply to be a member of a group.
     * @param groupKey Group key.
     * @param uuid Uuid of a person applying.
     */
    public void createGroupApplication(String groupKey, String uuid) {
        mMediator.getApiController(GroupsApiController.class).createGroupApplication(groupKey, uuid);
    }

    /**
     * Revokes group application.
     * @param groupKey Group key.
     * @param userUuid Uuid of a person applying.
     */
    public void revokeGroupApplication(String groupKey, String userUuid) {
        mMediator.getApiController(GroupsApiController.class).revokeGroupApplication(groupKey, userUuid);
    }

    /**
     * Accepts group application.
     * @param groupKey Group key.
     * @param userUuid Uuid of a person applying.
     */
    public void acceptGroupApplication(String groupKey, String userUuid) {
        mMediator.getApiController(GroupsApiController.class).acceptGroupApplication(groupKey, userUuid);
    }

    /**
     * Rejects group application.
     * @param groupKey Group key.
     * @param userUuid Uuid of a person applying.
     */
    public void rejectGroupApplication(String groupKey, String userUuid) {
        mMediator.getApiController(GroupsApiController.class).rejectGroupApplication(groupKey, userUuid);
    }

    /**
     * Gets my applications.
     */
    public void getMyApplications() {
        mMediator.getApiController(GroupsApiController.class).getMyApplications();
    }

    /**
     * Gets all group invitations.
     * @param groupKey Group key.
     */
    public void getGroupInvites(String groupKey) {
        mMediator.getApiController(GroupsApiController.class).getGroupInvites(groupKey);
    }

    /**
     * Sends an invite to groups.
     * @param groupKey Group key.
     * @param inviteUUID Uuid of a invitee.
     */
    public void createGroupInvite(String groupKey, String inviteUUID) {
        mMediator.getApiController(GroupsApiController.class).createGroupInvite(groupKey, inviteUUID);
    }

    /**
     * Revokes a group invite.
     * @param groupKey Group key.
     * @param inviteUUID Uuid of a invitee.
     */
    public void revokeGroupInvite(String groupKey, String inviteUUID) {
        mMediator.getApiController(GroupsApiController.class).revokeGroupInvite(groupKey, inviteUUID);
    }

    /**
     * Accepts a group invite.
     * @param groupKey Group key.
     */
    public void acceptGroupInvite(String groupKey) {
        mMediator.getApiController(GroupsApiController.class).acceptGroupInvite(groupKey);
    }

    /**
     * Rejects a group invite.
     * @param groupKey Group key.
     */
    public void rejectGroupInvite(String groupKey) {
        mMediator.getApiController(GroupsApiController.class).rejectGroupInvite(groupKey);
    }

    /**
     * Gets all user blocks in a group.
     * @param groupKey Group key.
     */
    public void getGroupBlockedUsers(String groupKey) {
        mMediator.getApiController(GroupsApiController.class).getGroupBlockedUsers(groupKey);
    }

    /**
     * Blocks user from a group.
     * @param groupKey Group key.
     * @param userUUID User id to be blocked.
     */
    public void blockUserFromGroup(String groupKey, String userUUID) {
        // Blocking maps onto the controller's createGroupUserBlock, and unblocking below maps onto
        // revokeGroupUserBlock.
        mMediator.getApiController(GroupsApiController.class).createGroupUserBlock(groupKey, userUUID);
    }

    /**
     * Unblocks user from a group.
     * @param groupKey Group key.
     * @param userUUID User id to be unblocked.
     */
    public void unblockUserFromGroup(String groupKey, String userUUID) {
        mMediator.getApiController(GroupsApiController.class).revokeGroupUserBlock(groupKey, userUUID);
    }

    /**
     * Returns whether a user is a member of a group.
     * @param groupKey Group key.
     * @param uuid User id to be matched.
     */
    public void getIsUserInGroup(String groupKey, String uuid) {
        mMediator.getApiController(GroupsApiController.class).getIsUserInGroup(groupKey, uuid);
    }

    /**
     * Gets my invitations.
     */
    public void getMyInvites() {
        mMediator.getApiController(GroupsApiController.class).getMyInvites();
    }

    /**
     * Handles each group reply. Reads always update the cache before publishing, so the cache
     * already holds the data when the result goes out. Mutation replies only publish.
     */
    public class GroupResponseProcessor implements IGroupsApiResponseProcessor {
        @Override
        public void GetGroupMember(GetGroupMemberResponseEntity responseEntity, Bundle extras) {
            // The group key is taken from the request extras, not from the response body. extras
            // must be non-null. The value is read untyped, so the cache receives whatever was
            // stored under ACTION_PARAM.
            final Object groupKey = extras.get("ACTION_PARAM");
            // Only the member's user is stored, filed under the request's group key. The full
            // response data is what gets published.
            cache.saveGroupMember(responseEntity.getData().getUser(), groupKey);
            publishOperationResult(DEF_OP_ID, responseEntity.getData());
        }

        @Override
        public void GetGroup(GetGroupResponseEntity responseEntity) {
            cache.saveGroup(responseEntity.getData().getGroup());
            publishOperationResult(DEF_OP_ID, responseEntity.getData());
        }

        @Override
        public void GetGroups(GetGroupsResponseEntity responseEntity) {
            // false marks a full listing. GetGroupsByQuery passes true for the same kind of data.
            cache.saveGroups(responseEntity.getData(), false);
            publishOperationResult(DEF_OP_ID, responseEntity.getData());
        }

        @Override
        public void GetGroupsByQuery(GetGroupsResponseEntity responseEntity) {
            cache.saveGroups(responseEntity.getData(), true);
            publishOperationResult(DEF_OP_ID, responseEntity.getData());
        }

        @Override
        public void GetMyGroups(GetGroupsResponseEntity responseEntity) {
            // Same flag rule as GetGroups: false here, true for the query variant.
            cache.saveMyGroups(responseEntity.getData(), false);
            publishOperationResult(DEF_OP_ID, responseEntity.getData());
        }

        @Override
        public void GetMyGroupsByQuery(GetGroupsResponseEntity responseEntity) {
            cache.saveMyGroups(responseEntity.getData(), true);
            publishOperationResult(DEF_OP_ID, responseEntity.getData());
        }

        @Override
        public void CreateGroup(GetGroupResponseEntity responseEntity) {
            // Create and modify store the returned group the same way GetGroup does, so the cache
            // reflects the server's copy after the change.
            cache.saveGroup(responseEntity.getData().getGroup());
            publishOperationResult(DEF_OP_ID, responseEntity.getData());
        }

        @Override
        public void ModifyGroup(GetGroupResponseEntity responseEntity) {
            cache.saveGroup(responseEntity.getData().getGroup());
            publishOperationResult(DEF_OP_ID, responseEntity.getData());
        }

        @Override
        public void DeleteGroup(BaseResponseEntity responseEntity, Bundle extras) {
            // The deleted group is identified only by the key stored with the request. The
            // response body is forwarded as is.
            final Object groupKey = extras.get("ACTION_PARAM");
            cache.deleteGroup(groupKey);
            publishOperationResult(DEF_OP_ID, responseEntity.getData());
        }

        @Override
        public void GetGroupMembers(GetGroupMembersResponseEntity responseEntity, Bundle extras) {
            final Object groupKey = extras.get("ACTION_PARAM");
            // Members are stored under the key from the request, since only the extras name the
            // group here.
            cache.saveGroupMembers(responseEntity.getData(), groupKey);
            publishOperationResult(DEF_OP_ID, responseEntity.getData());
        }

        @Override
        public void Error(ErrorEntity errorEntity) {
            // An error leaves the cache untouched. errorEntity.getError() must be non-null,
            // because its code and message are read directly.
            publishError(errorEntity.getError().getCode(), errorEntity.getError().getMessage());
        }

        @Override
        public void GetGroupApplications(GetGroupApplicationsResponseEntity responseEntity, Bundle extras) {
            final Object groupKey = extras.get("ACTION_PARAM");
            // Applications, join invites and blocked users below follow the same pattern: the list
            // is stored under the request's group key, then published.
            cache.saveGroupApplications(responseEntity.getData(), groupKey);
            publishOperationResult(DEF_OP_ID, responseEntity.getData());
        }

        @Override
        public void GetGroupJoinInvites(GetGroupJoinInvitesResponseEntity responseEntity, Bundle extras) {
            final Object groupKey = extras.get("ACTION_PARAM");
            cache.saveGroupJoinInvites(responseEntity.getData(), groupKey);
            publishOperationResult(DEF_OP_ID, responseEntity.getData());
        }

        @Override
        public void GetGroupBlockedUsers(GetGroupBlockedUsersResponseEntity responseEntity, Bundle extras) {
            final Object groupKey = extras.get("ACTION_PARAM");
            cache.saveGroupMemberBlocks(responseEntity.getData(), groupKey);
            publishOperationResult(DEF_OP_ID, responseEntity.getData());
        }

        /**
         * From here, mutation replies only publish their data. Cached members, applications,
         * invites and blocks are not adjusted. They stay as last fetched until the matching list
         * is requested again.
         */
        @Override
        public void CreateGroupApplication(BaseResponseEntity responseEntity) {
            publishOperationResult(DEF_OP_ID, responseEntity.getData());
        }

        @Override
        public void RevokeGroupApplication(BaseResponseEntity responseEntity) {
            publishOperationResult(DEF_OP_ID, responseEntity.getData());
        }

        @Override
        public void AcceptGroupApplication(BaseResponseEntity responseEntity) {
            publishOperationResult(DEF_OP_ID, responseEntity.getData());
        }

        @Override
        public void CreateGroupInvite(BaseResponseEntity responseEntity) {
            publishOperationResult(DEF_OP_ID, responseEntity.getData());
        }

        @Override
        public void RevokeGroupInvite(BaseResponseEntity responseEntity) {
            publishOperationResult(DEF_OP_ID, responseEntity.getData());
        }

        @Override
        public void RejectGroupInvite(BaseResponseEntity responseEntity) {
            publishOperationResult(DEF_OP_ID, responseEntity.getData());
        }

        @Override
        public void AcceptGroupInvite(BaseResponseEntity responseEntity) {
            publishOperationResult(DEF_OP_ID, responseEntity.getData());
        }

        @Override
        public void CreateGroupUserBlock(BaseResponseEntity responseEntity) {
            publishOperationResult(DEF_OP_ID, responseEntity.getData());
        }

        @Override
        public void RevokeGroupUserBlock(BaseResponseEntity responseEntity) {
            publishOperationResult(DEF_OP_ID, responseEntity.getData());
        }

        @Override
        public void RemoveGroupMember(BaseResponseEntity responseEntity) {
            publishOperationResult(DEF_OP_ID, responseEntity.getData());
        }

        @Override
        public void GetIsUserInGroup(GetIsUserInGroupResponseEntity responseEntity, Bundle extras) {
            // The membership check is not cached, and extras is not read here.
            publishOperationResult(DEF_OP_ID, responseEntity.getData());
        }

        @Override
        public void GetMyGroupInvites(GetMyGroupInvitesResponseEntity responseEntity) {
            // Stored without any group key, unlike the per-group lists above.
            cache.saveMyGroupInvites(responseEntity.getData());
            publishOperationResult(DEF_OP_ID, responseEntity.getData());
        }

        @Override
        public void GetMyGroupApplications(GetMyGroupApplicationsResponseEntity responseEntity, Bundle extras) {
            // extras is accepted but not read. These applications are stored without a group key.
            cache.saveMyGroupApplications(responseEntity.getData());
            publishOperationResult(DEF_OP_ID, responseEntity.getData());
        }

        @Override
        public void ChangeGroupMemberRole(BaseResponseEntity responseEntity) {
            // A role change does not touch the cached member. The stored role stays as last
            // fetched until GetGroupMember or GetGroupMembers runs again.
            publishOperationResult(DEF_OP_ID, responseEntity.getData());
        }

        @Override
        public void RejectGroupApplication(BaseResponseEntity responseEntity) {
            publishOperationResult(DEF_OP_ID, responseEntity.getData());
        }
    }
}
