/*
 * Turns each groups API call into a network action object, fills in its path fields and, where
 * needed, its request body, then hands it to initAction, whose int result every method returns as
 * the action id. Path-only operations set just the group key and member uuid on the action.
 * Create, modify, role-change and block operations also build an entity and attach it through
 * initEntity before initAction runs. The Handler, action controller and empty path segment go to
 * AbsApiController, and IGroupsApiResponseProcessor types the response callbacks.
 */
package co.midalor.sdk.internal.net.action.v2.groups;

import android.os.Handler;

import co.midalor.sdk.MidaLor;
import co.midalor.sdk.internal.net.action.IActionController;
import co.midalor.sdk.internal.net.action.v2.IAction;
import co.midalor.sdk.internal.net.controllers.AbsApiController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class GroupsApiController extends AbsApiController<IGroupsApiResponseProcessor>
    implements IGroupsApiController {

  /**
   * PATH_SEGMENT is a static constant, so its empty value is already set when this constructor
   * passes it to the superclass, even though it is declared below.
   */
  public GroupsApiController(Handler handler, IActionController actionController) {
    super(handler, actionController, PATH_SEGMENT);
  }

  private static final String PATH_SEGMENT = "";

  /**
   * Returns -1 for every action, whatever pAction is.
   */
  @Override
  public int getScheduledActionId(IAction<?> pAction) {
    return -1;
  }

  @Override
  public int getGroup(String groupKey) {
    GetGroup action = new GetGroup();
    action.setKey(groupKey);
    return initAction(action);
  }

  @Override
  public int getGroups() {
    return initAction(new GetGroups());
  }

  /**
   * The query goes in as a one-entry map under the key "query", applied through prepareAction
   * before scheduling; getMyGroupsByQuery does the same with its own action.
   */
  @Override
  public int getGroupsByQuery(String query) {
    GetGroupsByQuery action = new GetGroupsByQuery();
    Map<String, String> searchQuery = new HashMap<>(1);
    searchQuery.put("query", query);
    action.prepareAction(searchQuery);
    return initAction(action);
  }

  @Override
  public int getMyGroups() {
    return initAction(new GetMyGroups());

  }

  @Override
  public int getMyGroupsByQuery(String query) {
    GetMyGroupsByQuery action = new GetMyGroupsByQuery();
    Map<String, String> searchQuery = new HashMap<>(1);
    searchQuery.put("query", query);
    action.prepareAction(searchQuery);
    return initAction(action);
  }

  /**
   * All five values go into a CreateGroupEntityBuilder, and initEntity attaches that builder to
   * the action before initAction schedules it.
   */
  @Override
  public int createGroup(String key, String displayName, boolean isPrivate, boolean isVisible, boolean isClosed) {
    CreateGroup action = new CreateGroup();
    CreateGroup.CreateGroupEntityBuilder entityBuilder = new CreateGroup.CreateGroupEntityBuilder();
    entityBuilder.setKey(key);
    entityBuilder.setDisplayName(displayName);
    entityBuilder.setIsPrivate(isPrivate);
    entityBuilder.setIsVisible(isVisible);
    entityBuilder.setIsClosed(isClosed);

    action.initEntity(entityBuilder);
    return initAction(action);
  }

  /**
   * The key is used twice: on the action, where it forms the PUT path, and inside the builder that
   * createGroup also uses, so the body has the same shape as a create request.
   */
  @Override
  public int modifyGroup(String key, String displayName, boolean isPrivate, boolean isVisible, boolean isClosed) {
    ModifyGroup action = new ModifyGroup();
    action.setKey(key);
    CreateGroup.CreateGroupEntityBuilder entityBuilder = new CreateGroup.CreateGroupEntityBuilder();
    entityBuilder.setKey(key);
    entityBuilder.setDisplayName(displayName);
    entityBuilder.setIsPrivate(isPrivate);
    entityBuilder.setIsVisible(isVisible);
    entityBuilder.setIsClosed(isClosed);
    action.initEntity(entityBuilder);
    return initAction(action);
  }

  /**
   * Only the key is set, since DeleteGroup is given no body here.
   */
  @Override
  public int deleteGroup(String key) {
    DeleteGroup action = new DeleteGroup();
    action.setKey(key);
    return initAction(action);
  }

  @Override
  public int getGroupMembers(String key) {
    GetGroupMembers action = new GetGroupMembers();
    action.setKey(key);
    return initAction(action);
  }

  @Override
  public int getGroupMember(String key, String uuid) {
    GetGroupMember action = new GetGroupMember();
    action.setKey(key);
    action.setUuid(uuid);
    return initAction(action);
  }

  /**
   * The uuid names the member to delete, and the group key sets the group part of
   * RemoveGroupMember's path.
   */
  @Override
  public int removeGroupMember(String groupKey, String uuid) {
    RemoveGroupMember action = new RemoveGroupMember();
    action.setKey(groupKey);
    action.setUuid(uuid);
    return initAction(action);
  }

  /**
   * The group key and uuid go into the path, while the role travels in the request body built by
   * ChangeGroupRoleEntityBuilder.
   */
  @Override
  public int changeGroupMemberRole(String groupKey, String uuid, GroupRole role) {
    ChangeGroupMemberRole action = new ChangeGroupMemberRole();
    ChangeGroupMemberRole.ChangeGroupRoleEntityBuilder entity = new ChangeGroupMemberRole.ChangeGroupRoleEntityBuilder();

    action.setGroupKey(groupKey);
    action.setUuid(uuid);
    entity.setRole(role);
    action.initEntity(entity);
    return initAction(action);
  }

  @Override
  public int getGroupBlockedUsers(String key) {
    GetGroupBlockedUsers action = new GetGroupBlockedUsers();
    action.setKey(key);
    return initAction(action);
  }

  @Override
  public int getGroupApplications(String key) {
    GetGroupApplications action = new GetGroupApplications();
    action.setKey(key);
    return initAction(action);
  }

  @Override
  public int createGroupApplication(String groupKey, String uuid) {
    CreateGroupApplication action = new CreateGroupApplication();
    action.setKey(groupKey);
    return initAction(action);
  }

  @Override
  public int revokeGroupApplication(String groupKey, String uuid) {
    RevokeGroupApplication action = new RevokeGroupApplication();
    action.setKey(groupKey);
    action.setUuid(uuid);
    return initAction(action);

  }

  /**
   * The accept, reject and revoke application calls all set the same two fields; only the action
   * class, and so the request it describes, differs.
   */
  @Override
  public int acceptGroupApplication(String groupKey, String uuid) {
    AcceptGroupApplication action = new AcceptGroupApplication();
    action.setKey(groupKey);
    action.setUuid(uuid);
    return initAction(action);
  }

  @Override
  public int rejectGroupApplication(String groupKey, String uuid) {
    RejectGroupApplication action = new RejectGroupApplication();
    action.setKey(groupKey);
    action.setUuid(uuid);
    return initAction(action);
  }

  /**
   * Backed by GetGroupJoinInvites, so the request goes to that group's invites path.
   */
  @Override
  public int getGroupInvites(String key) {
    GetGroupJoinInvites action = new GetGroupJoinInvites();
    action.setKey(key);
    return initAction(action);
  }

  @Override
  public int createGroupInvite(String groupKey, String uuid) {
    CreateGroupInvite action = new CreateGroupInvite();
    action.setKey(groupKey);
    action.setUuid(uuid);
    return initAction(action);
  }

  @Override
  public int revokeGroupInvite(String groupKey, String uuid) {
    RevokeGroupInvite action = new RevokeGroupInvite();
    action.setKey(groupKey);
    action.setUuid(uuid);
    return initAction(action);
  }

  @Override
  public int rejectGroupInvite(String groupKey) {
    RejectGroupInvite action = new RejectGroupInvite();
    action.setKey(groupKey);
    // The uuid is the current user's Rave id. MidaLor.getCurrentUser() must return a user here,
    // or this line throws a NullPointerException.
    action.setUuid(MidaLor.getCurrentUser().getRaveId());
    return initAction(action);
  }

  @Override
  public int acceptGroupInvite(String groupKey) {
    AcceptGroupInvite action = new AcceptGroupInvite();
    action.setKey(groupKey);
    return initAction(action);
  }

  /**
   * The single uuid is wrapped in a one-element list, so the body sent carries a users list of
   * size one.
   */
  @Override
  public int createGroupUserBlock(String groupKey, String uuid) {
    CreateGroupUserBlock action = new CreateGroupUserBlock();
    action.setKey(groupKey);
    CreateGroupUserBlock.CreateGroupMemberBlockEntityBuilder builder = new CreateGroupUserBlock.CreateGroupMemberBlockEntityBuilder();
    ArrayList<String> users = new ArrayList<>();
    users.add(uuid);
    builder.setUsers(users);
    action.initEntity(builder);
    return initAction(action);
  }

  /**
   * Builds the same users-list body as createGroupUserBlock, using CreateGroupUserBlock's builder,
   * but attaches it to a RevokeGroupUserBlock action.
   */
  @Override
  public int revokeGroupUserBlock(String groupKey, String uuid) {
    RevokeGroupUserBlock action = new RevokeGroupUserBlock();
    action.setKey(groupKey);
    CreateGroupUserBlock.CreateGroupMemberBlockEntityBuilder builder = new CreateGroupUserBlock.CreateGroupMemberBlockEntityBuilder();
    ArrayList<String> users = new ArrayList<>();
    users.add(uuid);
    builder.setUsers(users);
    action.initEntity(builder);
    return initAction(action);
  }

  /**
   * The answer comes later through the processor's GetIsUserInGroup callback; the returned int
   * only identifies the scheduled action.
   */
  @Override
  public int getIsUserInGroup(String groupKey, String uuid) {
    GetIsUserInGroup action = new GetIsUserInGroup();

    action.setKey(groupKey);
    action.setUuid(uuid);

    return initAction(action);
  }

  /**
   * Takes no arguments because GetMyGroupInvites has a fixed path.
   */
  @Override
  public int getMyInvites() {
    GetMyGroupInvites action = new GetMyGroupInvites();
    return initAction(action);
  }

  @Override
  public int getMyApplications() {
    GetMyGroupApplications action = new GetMyGroupApplications();
    return initAction(action);
  }

}
