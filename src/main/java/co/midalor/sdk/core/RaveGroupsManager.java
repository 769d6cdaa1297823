package co.midalor.sdk.core;

import co.midalor.sdk.RaveCompletionListener;
import co.midalor.sdk.RaveException;
import co.midalor.sdk.internal.net.action.v2.groups.GroupRole;

import java.util.List;

/**
 * 
 * Interface for dealing with groups.
 * 
 *
 */
@Deprecated
public interface RaveGroupsManager {

    // Modify Group
    /**
     * Modifies a pre-existing group without changing key
     * 
     * @param key
     *            - key for the group to be modified
     * @param display
     *            - name for the group to be modified to
     * @param isPrivate
     *            - defines if the group is private or not
     * @param appVisible
     *            - defines if the group is visible to non-members
     * @param useSelfJoin
     *            - defines if this group uses either a request-join or invite method for joining the group
     * @param listener
     */
    public void modifyGroup(String key, String display, boolean isPrivate, boolean appVisible, boolean useSelfJoin, RaveCompletionListener listener);

    // Create Group

    /**
     * Creates a new group in Rave including a key
     * 
     * @param key
     *            - key for the group to be created
     * @param display
     *            - name for the group to be created
     * @param privateGroup
     *            - defines if the group is private or not
     * @param appVisible
     *            - defines if the group is visible to non-members
     * @param useSelfJoin
     *            - defines if this group uses either a request-join or invite method for joining the group
     * @param listener
     */
    public void createGroup(String key, String display, boolean privateGroup, boolean appVisible, boolean useSelfJoin, RaveCompletionListener listener);

    /**
     * Creates a group, only specifying a key.
     * 
     * @param key
     * @param listener
     */
    public void createGroup(String key, RaveCompletionListener listener);

    /**
     * Updates a specific group by its key, saves it into GroupsManager
     * 
     * @param key
     * @param listener
     */
    public void updateGroup(String key, RaveCompletionListener listener);

    // Delete Group
    /**
     * Deletes an existing group
     * 
     * @param key
     *            - group to be deleted
     * @param listener
     */
    public void deleteGroup(String key, RaveCompletionListener listener);

    /**
     * Method for retrieving the saved copy of a group by its key
     * 
     * @param key
     *            - key of the group
     */
    public RaveGroup getGroup(String key);

    // Get All Groups
    /**
     * Method for retrieving saved copy of a list of groups in a game
     * Groups are local until updateGroups with listener returns successful
     */
    public List<RaveGroup> getGroups();

    /**
     * Method for retrieving a list of all groups in the game
     * 
     * @param listener
     *            - callback for when the update completes
     */
    public void updateGroups(RaveCompletionListener listener);

    /**
     * Method for retrieving a list of all groups in the game
     * that match a certain search criteria
     * 
     * @param searchCriteria
     *            - criteria for group query
     */
    public List<RaveGroup> getGroupsByQuery(String searchCriteria);

    /**
     * Method for retrieving a list of all groups in the game
     * that match a certain search criteria, then updating said query
     * 
     * @param searchCriteria
     *            - criteria for group query
     * @param listener
     *            - callback for getting the list of groups
     */
    public void updateGroupsByQuery(String searchCriteria, RaveCompletionListener listener);

    /**
     * Method for retrieving a list of groups in the game for the current user
     */
    public List<RaveGroup> getMyGroups();

    /**
     * Method for retrieving a list of the current users groups in the game
     * 
     * @param listener
     *            - callback for getting the list of groups
     */
    public void updateMyGroups(RaveCompletionListener listener);

    /**
     * Method for retrieving the user's groups in the game where the
     * groups match the searchCriteria
     * 
     * @param searchCriteria
     *            - criteria for group query
     */
    public List<RaveGroup> getMyGroupsByQuery(String searchCriteria);

    /**
     * Method for updating all groups the user has joined in the game
     * and using the searchCriteria to do a search on those updated groups
     * 
     * @param searchCriteria
     *            - criteria for group query
     * @param listener
     *            - callback for getting the list of groups
     */
    public void updateMyGroupsByQuery(String searchCriteria, RaveCompletionListener listener);

    // Members
    /**
     * Method for getting a copy of a group List of all of the members in a store, this list is currently saved into GroupManager
     * 
     * @param groupKey
     *            - group id for the group who's members are to be fetched
     */
    public List<RaveGroupMember> getGroupMembers(String groupKey);

    /**
     * Method for updating a group List of all of the members in a store, this list is currently saved into GroupManager
     * 
     * @param groupKey
     *            - group id for the group who's members are to be fetched
     * @param rcl
     */
    public void updateGroupMembers(String groupKey, RaveCompletionListener rcl);

    /**
     * Method for updating a single group member
     * 
     * @param groupKey
     *            - groupKey group id for the group who's members are to be fetched
     * @param uuid
     *            - uuid of the group member to be updated
     * @param rcl
     */
    public void updateGroupMember(String groupKey, String uuid, RaveCompletionListener rcl);

    /**
     * Method for getting a copy of a single group member, this member is currently saved into GroupManager
     * 
     * @param groupKey
     *            - groupKey group id for the group who's members are to be fetched
     * @param uuid
     *            - uuid of the group member
     */
    public RaveGroupMember getGroupMember(String groupKey, String uuid);

    /**
     * Method for authenticated user alone, changing the role of a member in a group
     * 
     * @param groupKey
     *            - group id for the group the member belongs to
     * @param uuid
     *            - uuid of the user to be updated
     * @param newRole
     *            - new role of the user
     * @param listener
     */
    public void changeGroupMemberRole(String groupKey, String uuid, GroupRole newRole, RaveCompletionListener listener);

    /**
     * Method for authenticated user alone, revoking a member in a group
     * 
     * @param groupKey
     *            - group id for the group the member belongs to
     * @param uuid
     *            - uuid of the user to be updated
     * @param listener
     */
    public void revokeGroupMembership(String groupKey, String uuid, RaveCompletionListener listener);

    // Application
    /**
     * Method for user to create application to join group
     * 
     * @param group
     *            - group id of the group the application is for
     * @param listener
     */
    public void createGroupApplication(String group, RaveCompletionListener listener);

    /**
     * Method for user to revoke their application to join group
     * 
     * @param groupKey
     *            - groupKey group id
     * @param listener
     */
    public void revokeGroupApplication(String groupKey, RaveCompletionListener listener);

    /**
     * Method for getting the saved list of applications for a group
     * 
     * @param groupKey
     *            - group key of the group the all applications are for
     */
    public List<RaveGroupApplication> getGroupApplications(String groupKey);

    /**
     * Method for updating the finished list of applications for a group and saving the updated list into GroupManager
     * Note: The application must have sufficient privileges to get the list or the callback listener will be given an error
     * 
     * @param groupKey
     *            - group key of the group the all applications are for
     * @param listener
     */
    public void updateGroupApplications(String groupKey, RaveCompletionListener listener);

    /**
     * Method for group owner, or admin, to accept application to join group
     * 
     * @param groupKey
     *            - group id of the group
     * @param uuid
     *            - uuid of the user who made the application
     * @param listener
     */
    public void acceptGroupApplication(String groupKey, String uuid, RaveCompletionListener listener);

    /**
     * Method for group owner, or admin, to reject application to join group
     * 
     * @param groupKey
     *            - group id of the group
     * @param uuid
     *            - uuid of the user who made the application
     * @param listener
     */
    public void rejectGroupApplication(String groupKey, String uuid, RaveCompletionListener listener);

    /**
     * Method for getting a copy of the list of all the applications the playing user has for appropriate groups
     * 
     */
    public List<RaveGroupApplication> getMyApplications();

    /**
     * Method for updating a list of all the applications the playing user has for appropriate groups
     * 
     * @param listener
     */
    public void updateMyApplications(RaveCompletionListener listener);

    // Invite
    /**
     * Method for retrieving the group's invitations from local cache
     * 
     * @param groupKey
     *            - groupKey of the group
     */
    public List<RaveGroupInvite> getGroupInvites(String groupKey);

    /**
     * Method for pulling all outstanding group invites from the API and saving them into cache
     * 
     * @param groupKey
     *            - group key of the group
     * @param listener
     */
    public void updateGroupInvites(String groupKey, RaveCompletionListener listener);

    /**
     * Method for creating an invitation to join a group
     * 
     * @param group
     *            - group id of the group
     * @param uuid
     *            - uuid of the user to be invited
     * @param listener
     */
    public void createGroupInvite(String group, String uuid, RaveCompletionListener listener);

    /**
     * Method for revoking an invitation to join a group
     * 
     * @param groupKey
     *            - groupKey of the group
     * @param uuid
     *            - uuid of the user who was invited
     * @param listener
     */
    public void revokeGroupInvite(String groupKey, String uuid, RaveCompletionListener listener);

    /**
     * Method for authenticated user to accept invitation
     * 
     * @param groupKey
     *            - groupKey group id
     * @param listener
     */
    public void acceptGroupInvite(String groupKey, RaveCompletionListener listener);

    /**
     * Method for authenticated user to reject invitation
     * 
     * @param groupKey
     *            - groupKey group id
     * @param listener
     */
    public void rejectGroupInvite(String groupKey, RaveCompletionListener listener);

    /**
     * Method for getting a copy of the playing user's list of invites
     * 
     */
    public List<RaveGroupInvite> getMyInvites();

    /**
     * Method for retrieving the user's full list of current outstanding invites, and store in cache
     * 
     * @param listener
     */
    public void updateMyInvites(RaveCompletionListener listener);

    // Blocks
    /**
     * Method for getting a copy of the cached block list
     * 
     * @param groupKey
     *            - groupKey group id
     */
    public List<RaveGroupMemberBlock> getGroupBlockedUsers(String groupKey);

    /**
     * Method for updating and storing the current block list
     * 
     * @param groupKey
     *            - groupKey group id
     * @param listener
     */
    public void updateGroupBlockedUsers(String groupKey, RaveCompletionListener listener);

    /**
     * Method for unblocking a user from a group
     * 
     * @param groupKey
     *            - group key for the group to be modified
     * @param uuid
     *            - uuid of the user to be unblocked
     * @param listener
     */
    public void unblockUserFromGroup(String groupKey, String uuid, RaveCompletionListener listener);

    /**
     * Method for blocking a user from a group
     * 
     * @param groupKey
     *            - group key of the group for which to block the user
     * @param uuid
     *            - uuid of the user to be blocked
     * @param listener
     */
    public void blockUserFromGroup(String groupKey, String uuid, RaveCompletionListener listener);

    /**
     * Method for checking if a user is a member of a specified group
     * 
     * @param groupKey
     *            - key of the group
     * @param uuid
     *            - uuid of the user to check
     * @param listener
     */
    public void isUserInGroup(String groupKey, String uuid, RaveUserInGroupListener listener);

    /**
     * Used by {@link #isUserInGroup(String, String, RaveUserInGroupListener)} to receive completion
     * 
     */
    public interface RaveUserInGroupListener {
        /**
         * Delivers both the member's GroupRole and an exception in one call instead of a boolean,
         * so a caller learns the role as well as membership. Check e before relying on groupRole.
         */
        public void onComplete(GroupRole groupRole, RaveException e);
    }

}
