/*
 * Implements the groups API as a thin layer over two shared services reached through
 * MidaLor.getManager(): the groups API manager for every request to the server, and the Me
 * manager's RaveMeCache for every local read. Each action and update* method first checks
 * initialization, then registers a completion callback built from the caller's listener on the
 * groups API manager, and only then starts the request, so outcomes reach the listener rather than
 * being returned. The get* methods start no request at all. They read whatever the cache currently
 * holds and wrap each DAO record in a matching public Rave*Impl object.
 */
package co.midalor.sdk.internal.core;

import android.content.Context;

import co.midalor.sdk.RaveCompletionListener;
import co.midalor.sdk.RaveException;
import co.midalor.sdk.MidaLor;
import co.midalor.sdk.core.RaveGroup;
import co.midalor.sdk.core.RaveGroupApplication;
import co.midalor.sdk.core.RaveGroupInvite;
import co.midalor.sdk.core.RaveGroupMember;
import co.midalor.sdk.core.RaveGroupMemberBlock;
import co.midalor.sdk.core.RaveGroupsManager;
import co.midalor.sdk.internal.IOperationManager;
import co.midalor.sdk.internal.RaveSafeCallbackExecutor;
import co.midalor.sdk.internal.cache.RaveMeCache;
import co.midalor.sdk.internal.dao.Group;
import co.midalor.sdk.internal.dao.GroupApplication;
import co.midalor.sdk.internal.dao.GroupInvite;
import co.midalor.sdk.internal.dao.GroupMember;
import co.midalor.sdk.internal.dao.GroupMemberBlock;
import co.midalor.sdk.internal.net.action.v2.groups.GetIsUserInGroupResponseEntity;
import co.midalor.sdk.internal.net.action.v2.groups.GroupRole;

import java.util.ArrayList;
import java.util.List;

/**
 * Declares no fields beyond TAG. The Context goes to RaveCoreSupport, and assertInitialized and
 * createCompletionCallback are inherited rather than defined here.
 */
@Deprecated
public class RaveGroupsManagerImpl extends RaveCoreSupport implements RaveGroupsManager {

    /**
     * Label handed to every listener wrapper built in this class, both through
     * createCompletionCallback and through RaveSafeCallbackExecutor.
     */
    private static final String TAG = "RaveGroupsManager";

    /* ================================================================================================================
     * Constructors
     * ================================================================================================================
     */

    public RaveGroupsManagerImpl(Context context) {
        super(context);
    }

    /* ================================================================================================================
     * Public Interface
     * ================================================================================================================
     */

    @Override
    public void createGroup(final String groupKey, final RaveCompletionListener listener) {
        // Delegates with fixed defaults: no display name (null), not private, visible and closed.
        // For example, createGroup("k", l) becomes createGroup("k", null, false, true, true, l).
        createGroup(groupKey, null, false, true, true, listener);
    }

    @Override
    public void createGroup(final String groupKey, final String displayName, final boolean isPrivate, final boolean isVisible,
        final boolean isClosed, RaveCompletionListener listener) {
        // Runs before anything touches the shared managers, so an uninitialized SDK fails here
        // instead of partway through a request.
        assertInitialized();
        // The listener is attached to the shared groups API manager before the request starts.
        // Swapping this line with the next would start the request before this listener is
        // attached, so its outcome could not reach this caller.
        MidaLor.getManager().getGroupsApiManager().setOperationCallback(createCompletionCallback(TAG, listener));
        // The four group settings are forwarded unchanged. Whether they are valid is left to the
        // groups API manager and the server.
        MidaLor.getManager().getGroupsApiManager().createGroup(groupKey, displayName, isPrivate, isVisible, isClosed);
    }

    @Override
    public void modifyGroup(final String groupKey, final String displayName, final boolean isPrivate, final boolean isVisible,
        final boolean isClosed, RaveCompletionListener listener) {
        assertInitialized();
        MidaLor.getManager().getGroupsApiManager().setOperationCallback(createCompletionCallback(TAG, listener));
        // Takes the same argument set as createGroup but calls modifyGroup. The group is chosen by
        // groupKey, and the other values are sent as its new settings.
        MidaLor.getManager().getGroupsApiManager().modifyGroup(groupKey, displayName, isPrivate, isVisible, isClosed);
    }

    @Override
    public void updateGroup(final String key, final RaveCompletionListener listener) {
        assertInitialized();
        MidaLor.getManager().getGroupsApiManager().setOperationCallback(createCompletionCallback(TAG, listener));
        // Fetches one group by key through getGroup on the API manager. Nothing is returned;
        // success or failure is reported only through the listener.
        MidaLor.getManager().getGroupsApiManager().getGroup(key);
    }

    @Override
    public void deleteGroup(final String groupKey, final RaveCompletionListener listener) {
        assertInitialized();
        MidaLor.getManager().getGroupsApiManager().setOperationCallback(createCompletionCallback(TAG, listener));
        MidaLor.getManager().getGroupsApiManager().deleteGroup(groupKey);
    }

    @Override
    public RaveGroup getGroup(final String groupKey) {
        assertInitialized();
        // Reads only the local cache and starts no network request, so the answer is only as
        // current as whatever data the cache holds now.
        final RaveMeCache cache = MidaLor.getManager().getMeManager().getCache();
        Group group = cache.loadGroupByKey(groupKey);
        // A key the cache does not know yields null rather than an exception or an empty wrapper.
        if (group == null) {
            return null;
        }
        return new RaveGroupImpl(group);
    }

    @Override
    public List<RaveGroup> getGroups() {
        assertInitialized();
        final RaveMeCache cache = MidaLor.getManager().getMeManager().getCache();
        // A fresh list is built on every call. Callers may add to or remove from it without
        // changing the cache's own list.
        List<RaveGroup> raveGroups = new ArrayList<RaveGroup>();
        List<Group> groups = cache.loadGroups();
        // Wraps each cached Group in order. The result has exactly as many entries as the cache
        // returned, and an empty cache list gives an empty result.
        for (Group group : groups) {
            raveGroups.add(new RaveGroupImpl(group));
        }
        return raveGroups;
    }

    @Override
    public void updateGroups(final RaveCompletionListener listener) {
        assertInitialized();
        MidaLor.getManager().getGroupsApiManager().setOperationCallback(createCompletionCallback(TAG, listener));
        // Requests the full group list. This method returns nothing, so a caller who wants the
        // results must wait for the listener and then read through the cache-backed getters.
        MidaLor.getManager().getGroupsApiManager().getGroups();
    }

    @Override
    public List<RaveGroup> getGroupsByQuery(String query) {
        assertInitialized();
        final RaveMeCache cache = MidaLor.getManager().getMeManager().getCache();
        List<RaveGroup> raveGroups = new ArrayList<RaveGroup>();
        // The query string is passed to the cache as given. Any matching rules belong to
        // RaveMeCache.
        List<Group> groups = cache.loadGroupsByQuery(query);
        for (Group group : groups) {
            raveGroups.add(new RaveGroupImpl(group));
        }
        return raveGroups;
    }

    @Override
    public void updateGroupsByQuery(String query, final RaveCompletionListener listener) {
        assertInitialized();
        MidaLor.getManager().getGroupsApiManager().setOperationCallback(createCompletionCallback(TAG, listener));
        // Sends the same query string to the server side. The cache-side getGroupsByQuery and this
        // request receive the identical value.
        MidaLor.getManager().getGroupsApiManager().getGroupsByQuery(query);
    }

    @Override
    public List<RaveGroup> getMyGroups() {
        assertInitialized();
        final RaveMeCache cache = MidaLor.getManager().getMeManager().getCache();
        List<RaveGroup> raveGroups = new ArrayList<RaveGroup>();
        // Same wrapping as getGroups, but it reads the cache's separate loadMyGroups list.
        List<Group> groups = cache.loadMyGroups();
        for (Group group : groups) {
            raveGroups.add(new RaveGroupImpl(group));
        }
        return raveGroups;
    }

    @Override
    public void updateMyGroups(final RaveCompletionListener listener) {
        assertInitialized();
        MidaLor.getManager().getGroupsApiManager().setOperationCallback(createCompletionCallback(TAG, listener));
        MidaLor.getManager().getGroupsApiManager().getMyGroups();
    }

    @Override
    public List<RaveGroup> getMyGroupsByQuery(String query) {
        assertInitialized();
        final RaveMeCache cache = MidaLor.getManager().getMeManager().getCache();
        List<RaveGroup> raveGroups = new ArrayList<RaveGroup>();
        // Combines the "my groups" list with a query, again passing the string to the cache
        // untouched.
        List<Group> groups = cache.loadMyGroupsByQuery(query);
        for (Group group : groups) {
            raveGroups.add(new RaveGroupImpl(group));
        }
        return raveGroups;
    }

    @Override
    public void updateMyGroupsByQuery(String query, final RaveCompletionListener listener) {
        assertInitialized();
        MidaLor.getManager().getGroupsApiManager().setOperationCallback(createCompletionCallback(TAG, listener));
        MidaLor.getManager().getGroupsApiManager().getMyGroupsByQuery(query);
    }

    @Override
    public List<RaveGroupMember> getGroupMembers(final String key) {
        // Reads cached members for the group key. The loop below turns each GroupMember into a
        // RaveGroupMemberImpl, in cache order.
        final RaveMeCache cache = MidaLor.getManager().getMeManager().getCache();
        List<GroupMember> users = cache.loadGroupMembers(key);
        ArrayList<RaveGroupMember> raveGroupMembers = new ArrayList<RaveGroupMember>();
        for (GroupMember user : users) {
            raveGroupMembers.add(new RaveGroupMemberImpl(user));
        }
        return raveGroupMembers;
    }

    @Override
    public void updateGroupMembers(final String key, final RaveCompletionListener listener) {
        assertInitialized();
        MidaLor.getManager().getGroupsApiManager().setOperationCallback(createCompletionCallback(TAG, listener));
        // Fetches the member list for one group. Per-member lookups use updateGroupMember and
        // getGroupMember further down.
        MidaLor.getManager().getGroupsApiManager().getGroupMembers(key);
    }

    @Override
    public void revokeGroupMembership(final String groupKey, final String userId, final RaveCompletionListener listener) {
        assertInitialized();
        MidaLor.getManager().getGroupsApiManager().setOperationCallback(createCompletionCallback(TAG, listener));
        // The group and the user are both passed through. This method itself does no role or
        // permission checks.
        MidaLor.getManager().getGroupsApiManager().revokeGroupMembership(groupKey, userId);
    }

    @Override
    public void changeGroupMemberRole(final String groupKey, final String userId, GroupRole newRole,
        final RaveCompletionListener listener) {
        assertInitialized();
        MidaLor.getManager().getGroupsApiManager().setOperationCallback(createCompletionCallback(TAG, listener));
        // The new GroupRole is forwarded as given. Any rule about which roles may be assigned is
        // enforced outside this class.
        MidaLor.getManager().getGroupsApiManager().changeGroupMemberRole(groupKey, userId, newRole);
    }

    /**
     * Applies on behalf of the signed-in user. MidaLor.getCurrentUser() must return a user,
     * because its id is read before the request is sent.
     */
    @Override
    public void createGroupApplication(final String groupKey, final RaveCompletionListener listener) {
        assertInitialized();
        MidaLor.getManager().getGroupsApiManager().setOperationCallback(createCompletionCallback(TAG, listener));
        MidaLor.getManager().getGroupsApiManager().createGroupApplication(groupKey, MidaLor.getCurrentUser().getRaveId());
    }

    @Override
    public void revokeGroupApplication(final String groupKey, final RaveCompletionListener listener) {
        assertInitialized();
        MidaLor.getManager().getGroupsApiManager().setOperationCallback(createCompletionCallback(TAG, listener));
        // Like createGroupApplication, this takes the applicant id from MidaLor.getCurrentUser().
        // The signed-in user must therefore be available before the call, or it fails before any
        // request is sent.
        MidaLor.getManager().getGroupsApiManager().revokeGroupApplication(groupKey, MidaLor.getCurrentUser().getRaveId());
    }

    @Override
    public List<RaveGroupApplication> getGroupApplications(final String key) {
        final RaveMeCache cache = MidaLor.getManager().getMeManager().getCache();
        // Lists cached applications for one group key, each wrapped in RaveGroupApplicationImpl.
        List<GroupApplication> applications = cache.loadGroupApplications(key);
        ArrayList<RaveGroupApplication> raveGroupApplications = new ArrayList<RaveGroupApplication>();
        for (GroupApplication application : applications) {
            raveGroupApplications.add(new RaveGroupApplicationImpl(application));
        }
        return raveGroupApplications;
    }

    @Override
    public void updateGroupApplications(final String groupKey, final RaveCompletionListener listener) {
        assertInitialized();
        MidaLor.getManager().getGroupsApiManager().setOperationCallback(createCompletionCallback(TAG, listener));
        MidaLor.getManager().getGroupsApiManager().getGroupApplications(groupKey);
    }

    @Override
    public void acceptGroupApplication(final String groupKey, final String uuid, final RaveCompletionListener listener) {
        assertInitialized();
        MidaLor.getManager().getGroupsApiManager().setOperationCallback(createCompletionCallback(TAG, listener));
        // The application is named by groupKey plus uuid. Both are sent unchanged, and the
        // listener reports the outcome.
        MidaLor.getManager().getGroupsApiManager().acceptGroupApplication(groupKey, uuid);
    }

    @Override
    public void rejectGroupApplication(final String groupKey, final String uuid, final RaveCompletionListener listener) {
        assertInitialized();
        MidaLor.getManager().getGroupsApiManager().setOperationCallback(createCompletionCallback(TAG, listener));
        // Mirrors acceptGroupApplication with the same two identifiers, but issues
        // rejectGroupApplication.
        MidaLor.getManager().getGroupsApiManager().rejectGroupApplication(groupKey, uuid);
    }

    @Override
    public List<RaveGroupApplication> getMyApplications() {
        final RaveMeCache cache = MidaLor.getManager().getMeManager().getCache();
        // Unlike getGroupApplications, this takes no key and reads the cache's pending list for
        // the current user.
        List<GroupApplication> applications = cache.loadMyPendingGroupApplications();
        ArrayList<RaveGroupApplication> raveGroupApplications = new ArrayList<RaveGroupApplication>();
        for (GroupApplication application : applications) {
            raveGroupApplications.add(new RaveGroupApplicationImpl(application));
        }
        return raveGroupApplications;
    }

    @Override
    public void updateMyApplications(final RaveCompletionListener listener) {
        assertInitialized();
        MidaLor.getManager().getGroupsApiManager().setOperationCallback(createCompletionCallback(TAG, listener));
        MidaLor.getManager().getGroupsApiManager().getMyApplications();
    }

    @Override
    public List<RaveGroupInvite> getGroupInvites(final String key) {
        final RaveMeCache cache = MidaLor.getManager().getMeManager().getCache();
        // The invites list for a group is wrapped one-to-one into RaveGroupInviteImpl objects.
        List<GroupInvite> invites = cache.loadGroupInvites(key);
        ArrayList<RaveGroupInvite> raveGroupRequests = new ArrayList<RaveGroupInvite>();
        for (GroupInvite invite : invites) {
            raveGroupRequests.add(new RaveGroupInviteImpl(invite));
        }
        return raveGroupRequests;
    }

    @Override
    public void updateGroupInvites(final String groupKey, final RaveCompletionListener listener) {
        assertInitialized();
        MidaLor.getManager().getGroupsApiManager().setOperationCallback(createCompletionCallback(TAG, listener));
        MidaLor.getManager().getGroupsApiManager().getGroupInvites(groupKey);
    }

    @Override
    public void createGroupInvite(final String groupKey, final String invitedId, final RaveCompletionListener listener) {
        assertInitialized();
        MidaLor.getManager().getGroupsApiManager().setOperationCallback(createCompletionCallback(TAG, listener));
        // invitedId names the user being invited. It is passed through without lookup or
        // validation.
        MidaLor.getManager().getGroupsApiManager().createGroupInvite(groupKey, invitedId);
    }

    @Override
    public void acceptGroupInvite(String groupKey, RaveCompletionListener listener) {
        assertInitialized();
        MidaLor.getManager().getGroupsApiManager().setOperationCallback(createCompletionCallback(TAG, listener));
        // Only the group key is sent. Accepting and rejecting an invite therefore identify it by
        // group alone, with no invite id.
        MidaLor.getManager().getGroupsApiManager().acceptGroupInvite(groupKey);
    }

    @Override
    public void rejectGroupInvite(String groupKey, RaveCompletionListener listener) {
        assertInitialized();
        MidaLor.getManager().getGroupsApiManager().setOperationCallback(createCompletionCallback(TAG, listener));
        MidaLor.getManager().getGroupsApiManager().rejectGroupInvite(groupKey);
    }

    @Override
    public void revokeGroupInvite(final String groupKey, final String uuid, final RaveCompletionListener listener) {
        assertInitialized();
        MidaLor.getManager().getGroupsApiManager().setOperationCallback(createCompletionCallback(TAG, listener));
        // Revoking differs from accepting or rejecting: it needs the invite's uuid as well as the
        // group key.
        MidaLor.getManager().getGroupsApiManager().revokeGroupInvite(groupKey, uuid);
    }

    @Override
    public List<RaveGroupInvite> getMyInvites() {
        final RaveMeCache cache = MidaLor.getManager().getMeManager().getCache();
        // Reads the cache's list of invites for the current user, independent of any group key.
        List<GroupInvite> invites = cache.loadMyGroupInvites();
        ArrayList<RaveGroupInvite> raveGroupRequests = new ArrayList<RaveGroupInvite>();
        for (GroupInvite invite : invites) {
            raveGroupRequests.add(new RaveGroupInviteImpl(invite));
        }
        return raveGroupRequests;
    }

    @Override
    public void updateMyInvites(final RaveCompletionListener listener) {
        assertInitialized();
        MidaLor.getManager().getGroupsApiManager().setOperationCallback(createCompletionCallback(TAG, listener));
        MidaLor.getManager().getGroupsApiManager().getMyInvites();
    }

    @Override
    public List<RaveGroupMemberBlock> getGroupBlockedUsers(String key) {
        final RaveMeCache cache = MidaLor.getManager().getMeManager().getCache();
        // Cached block records for the group are wrapped in RaveGroupMemberBlockImpl objects,
        // preserving cache order.
        List<GroupMemberBlock> blocks = cache.loadGroupBlockedMembers(key);
        ArrayList<RaveGroupMemberBlock> raveGroupBlocks = new ArrayList<RaveGroupMemberBlock>();
        for (GroupMemberBlock block : blocks) {
            raveGroupBlocks.add(new RaveGroupMemberBlockImpl(block));
        }
        return raveGroupBlocks;
    }

    @Override
    public void updateGroupBlockedUsers(final String groupKey, final RaveCompletionListener listener) {
        assertInitialized();
        MidaLor.getManager().getGroupsApiManager().setOperationCallback(createCompletionCallback(TAG, listener));
        MidaLor.getManager().getGroupsApiManager().getGroupBlockedUsers(groupKey);
    }

    @Override
    public void unblockUserFromGroup(String groupKey, String userId, RaveCompletionListener listener) {
        assertInitialized();
        MidaLor.getManager().getGroupsApiManager().setOperationCallback(createCompletionCallback(TAG, listener));
        // Unblock and block take the same arguments and differ only in the API call they start.
        MidaLor.getManager().getGroupsApiManager().unblockUserFromGroup(groupKey, userId);
    }

    @Override
    public void blockUserFromGroup(String groupKey, String userId, RaveCompletionListener listener) {
        assertInitialized();
        MidaLor.getManager().getGroupsApiManager().setOperationCallback(createCompletionCallback(TAG, listener));
        MidaLor.getManager().getGroupsApiManager().blockUserFromGroup(groupKey, userId);
    }

    @Override
    public void isUserInGroup(String groupKey, String userId, RaveUserInGroupListener listener) {
        assertInitialized();
        // The raw listener is wrapped once with TAG, and only the wrapper is called below. Both
        // the result path and the error path go through it.
        final RaveUserInGroupListener safeListener = RaveSafeCallbackExecutor.safeExecuteOnSameThread(
            TAG,
            listener);
        // A custom callback is used here instead of createCompletionCallback because this listener
        // takes a GroupRole along with the error, not just a completion signal.
        MidaLor.getManager().getGroupsApiManager().setOperationCallback(new IOperationManager.IOperationCallback() {
            @Override
            public void publishResult(int operationCode, Object resultObj) {
                // Only a UserInGroupContainer result is handled. A result of any other type is
                // dropped without calling the listener.
                if (resultObj instanceof GetIsUserInGroupResponseEntity.UserInGroupContainer) {
                    GetIsUserInGroupResponseEntity.UserInGroupContainer userInGroup =
                        (GetIsUserInGroupResponseEntity.UserInGroupContainer) resultObj;
                    // Maps the server's is_member text to a role. "true" gives GroupRole.USER with
                    // a null error; any other value, such as "false", gives GroupRole.NON_MEMBER.
                    // A member is always reported as USER here, never a higher role.
                    safeListener.onComplete(userInGroup.is_member.equals("true") ? GroupRole.USER : GroupRole.NON_MEMBER, null);
                }
            }

            @Override
            public void error(int errorCode, String message) {
                // On failure the listener still receives a role, NON_MEMBER, paired with a
                // RaveException built from the error code and message. A caller must therefore
                // check the exception to tell a failed lookup from a genuine non-member.
                safeListener.onComplete(GroupRole.NON_MEMBER, RaveException.exception(
                    errorCode,
                    message));
            }
        });
        // Started only after the custom callback is in place, following the same order as every
        // other request in this class.
        MidaLor.getManager().getGroupsApiManager().getIsUserInGroup(groupKey, userId);
    }

    @Override
    public void updateGroupMember(String groupKey, String uuid, RaveCompletionListener listener) {
        assertInitialized();
        MidaLor.getManager().getGroupsApiManager().setOperationCallback(createCompletionCallback(TAG, listener));
        MidaLor.getManager().getGroupsApiManager().getGroupMember(groupKey, uuid);
    }

    @Override
    public RaveGroupMember getGroupMember(String groupKey, String uuid) {
        final RaveMeCache cache = MidaLor.getManager().getMeManager().getCache();
        // Looks up a single cached member by group key and uuid. A miss returns null, matching
        // getGroup.
        GroupMember member = cache.loadGroupMember(groupKey, uuid);
        if (member == null) {
            return null;
        }
        return new RaveGroupMemberImpl(member);
    }
}
