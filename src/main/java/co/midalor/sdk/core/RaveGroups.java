/*
 * A static facade over the groups manager that is stored in the MidaLor.groupsManager field, which
 * is read again on every call rather than captured once. The methods come in pairs. The get
 * methods return a group, member, application, invite or block list synchronously. The matching
 * update methods return nothing and report completion through a listener. Per the manager's own
 * contract, the cached lists only reflect the server after the matching update call succeeds, so
 * callers normally update first and read from the listener callback.
 */
package co.midalor.sdk.core;

import co.midalor.sdk.RaveCompletionListener;
import co.midalor.sdk.MidaLor;
import co.midalor.sdk.internal.net.action.v2.groups.GroupRole;

import java.util.List;

/**
 * 
 * Class for accessing the Groups data
 * 
 * Each action has an optional callback listener for handling errors and using the fetched data immediately
 * 
 */
@Deprecated
public class RaveGroups {

    /**
     * Every method in this class forwards its arguments unchanged to MidaLor.groupsManager and
     * adds no checks of its own, so null or empty keys behave however the manager handles them.
     */
    public static void modifyGroup(String groupKey, String groupDisplay, boolean isPrivate, boolean appVisible, boolean selfJoin, RaveCompletionListener listener) {
        // Arguments pass straight through in the manager's own order (key, display, private,
        // visible, self-join). The caller's selfJoin lands in the manager's useSelfJoin parameter.
        MidaLor.groupsManager.modifyGroup(groupKey, groupDisplay, isPrivate, appVisible, selfJoin, listener);
    }

    public static void createGroup(String key, String display, boolean isPrivate, boolean appVisible, boolean useSelfJoin, RaveCompletionListener listener) {

        MidaLor.groupsManager.createGroup(key, display, isPrivate, appVisible, useSelfJoin, listener);
    }

    /**
     * This overload supplies a single string and no key, flags or visibility settings; whatever
     * the manager does with that string decides the created group.
     */
    public static void createGroup(String display, RaveCompletionListener listener) {
        MidaLor.groupsManager.createGroup(display, listener);
    }

    public static void deleteGroup(String key, RaveCompletionListener rcl) {
        MidaLor.groupsManager.deleteGroup(key, rcl);
    }

    /**
     * The call is synchronous and triggers no fetch, so the result is whatever the manager
     * currently holds.
     */
    public static List<RaveGroup> getGroups() {

        return MidaLor.groupsManager.getGroups();
    }

    public static RaveGroup getGroup(String key) {
        return MidaLor.groupsManager.getGroup(key);
    }

    public static void updateGroups(RaveCompletionListener listener) {
        MidaLor.groupsManager.updateGroups(listener);

    }

    public static List<RaveGroup> getMyGroups() {
        return MidaLor.groupsManager.getMyGroups();
    }

    public static void updateMyGroups(RaveCompletionListener listener) {
        MidaLor.groupsManager.updateMyGroups(listener);
    }

    /**
     * The query string is forwarded untouched; matching is done entirely by the manager, and a
     * different query in the update call would refresh a different result set.
     */
    public static List<RaveGroup> getMyGroupsByQuery(String query) {
        return MidaLor.groupsManager.getMyGroupsByQuery(query);
    }

    public static void updateMyGroupsByQuery(String query, RaveCompletionListener listener) {
        MidaLor.groupsManager.updateMyGroupsByQuery(query, listener);
    }

    public static List<RaveGroup> getGroupsByQuery(String query) {
        return MidaLor.groupsManager.getGroupsByQuery(query);
    }

    public static void updateGroupsByQuery(String query, RaveCompletionListener listener) {
        MidaLor.groupsManager.updateGroupsByQuery(query, listener);
    }

    /**
     * This refreshes a single group by key, which getGroup then reads.
     */
    public static void updateGroup(String groupKey, RaveCompletionListener listener) {
        MidaLor.groupsManager.updateGroup(groupKey, listener);
    }

    public static List<RaveGroupMember> getGroupMembers(String groupKey) {
        return MidaLor.groupsManager.getGroupMembers(groupKey);
    }

    public static void updateGroupMembers(String key, RaveCompletionListener listener) {
        MidaLor.groupsManager.updateGroupMembers(key, listener);
    }

    public static void updateGroupMember(String groupKey, String userId, RaveCompletionListener listener) {
        MidaLor.groupsManager.updateGroupMember(groupKey, userId, listener);
    }

    public static RaveGroupMember getGroupMember(String groupKey, String userId) {
        return MidaLor.groupsManager.getGroupMember(groupKey, userId);
    }

    public static void revokeGroupMembership(String groupKey, String uuid, RaveCompletionListener listener) {
        MidaLor.groupsManager.revokeGroupMembership(groupKey, uuid, listener);
    }

    /**
     * The facade name differs from the manager method it calls, changeGroupMemberRole, so search
     * for that name when tracing role changes.
     */
    public static void changeUserRoleForGroup(String groupKey, String uuid, GroupRole newRole, RaveCompletionListener listener) {
        MidaLor.groupsManager.changeGroupMemberRole(groupKey, uuid, newRole, listener);
    }

    public static List<RaveGroupApplication> getGroupApplications(String groupKey) {
        return MidaLor.groupsManager.getGroupApplications(groupKey);
    }

    public static void updateGroupApplications(String key, RaveCompletionListener listener) {
        MidaLor.groupsManager.updateGroupApplications(key, listener);
    }

    /**
     * Accept and reject take the applicant's uuid, while create and revoke below take only the
     * group key and act for the current user.
     */
    public static void acceptGroupApplication(String groupKey, String uuid, RaveCompletionListener listener) {
        MidaLor.groupsManager.acceptGroupApplication(groupKey, uuid, listener);
    }

    public static void rejectGroupApplication(String groupKey, String uuid, RaveCompletionListener rcl) {
        MidaLor.groupsManager.rejectGroupApplication(groupKey, uuid, rcl);
    }

    public static void createGroupApplication(String groupKey, RaveCompletionListener listener) {
        MidaLor.groupsManager.createGroupApplication(groupKey, listener);
    }

    public static void revokeGroupApplication(String groupKey, RaveCompletionListener listener) {
        MidaLor.groupsManager.revokeGroupApplication(groupKey, listener);
    }

    public static List<RaveGroupInvite> getGroupInvites(String groupKey) {
        return MidaLor.groupsManager.getGroupInvites(groupKey);
    }

    public static void updateGroupInvites(String key, RaveCompletionListener listener) {
        MidaLor.groupsManager.updateGroupInvites(key, listener);
    }

    public static void revokeGroupInvite(String groupKey, String uuid, RaveCompletionListener listener) {
        MidaLor.groupsManager.revokeGroupInvite(groupKey, uuid, listener);
    }

    /**
     * Accepting or rejecting an invite needs only the group key because it acts on the current
     * user's own invite. Creating or revoking one also needs the invitee's uuid.
     */
    public static void acceptGroupInvite(String groupKey, RaveCompletionListener listener) {
        MidaLor.groupsManager.acceptGroupInvite(groupKey, listener);
    }

    public static void rejectGroupInvite(String groupKey, RaveCompletionListener rcl) {
        MidaLor.groupsManager.rejectGroupInvite(groupKey, rcl);
    }

    public static void createGroupInvite(String groupKey, String uuid, RaveCompletionListener listener) {
        MidaLor.groupsManager.createGroupInvite(groupKey, uuid, listener);
    }

    public static List<RaveGroupMemberBlock> getGroupBlockedUsers(String groupKey) {
        return MidaLor.groupsManager.getGroupBlockedUsers(groupKey);
    }

    public static void updateGroupBlockedUsers(String key, RaveCompletionListener listener) {
        MidaLor.groupsManager.updateGroupBlockedUsers(key, listener);
    }

    /**
     * Block and unblock both name the target user by uuid. The refreshed block list comes from
     * updateGroupBlockedUsers, not from these calls.
     */
    public static void unblockUserFromGroup(String groupKey, String uuid, RaveCompletionListener rcl) {
        MidaLor.groupsManager.unblockUserFromGroup(groupKey, uuid, rcl);
    }

    public static void blockUserFromGroup(String groupKey, String uuid, RaveCompletionListener rcl) {
        MidaLor.groupsManager.blockUserFromGroup(groupKey, uuid, rcl);
    }

    public static List<RaveGroupApplication> getMyApplications() {
        return MidaLor.groupsManager.getMyApplications();
    }

    public static void updateMyApplications(RaveCompletionListener listener) {
        MidaLor.groupsManager.updateMyApplications(listener);

    }

    /**
     * This is the only method here that does not take a RaveCompletionListener. Its
     * RaveUserInGroupListener receives the user's GroupRole together with a RaveException instead
     * of a plain completion.
     */
    public static void isUserInGroup(String groupKey, String uuid, RaveGroupsManager.RaveUserInGroupListener rcl) {
        MidaLor.groupsManager.isUserInGroup(groupKey, uuid, rcl);
    }

    /**
     * Unlike getGroupInvites, this takes no group key. It covers invites addressed to the current
     * user across groups.
     */
    public static List<RaveGroupInvite> getMyInvites() {
        return MidaLor.groupsManager.getMyInvites();
    }

    public static void updateMyInvites(RaveCompletionListener listener) {
        MidaLor.groupsManager.updateMyInvites(listener);
    }

}
