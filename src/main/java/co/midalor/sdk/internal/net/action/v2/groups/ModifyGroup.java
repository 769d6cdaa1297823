/*
 * Describes a PUT request that sends a CreateGroupRequestEntity body to one group and reads back a
 * GetGroupResponseEntity. The key given to setKey forms the path. The caller attaches the body, as
 * GroupsApiController.modifyGroup does with initEntity.
 */
package co.midalor.sdk.internal.net.action.v2.groups;

import co.midalor.sdk.internal.net.action.v2.AbsNetworkAction;
import co.midalor.sdk.internal.net.action.v2.me.pojo.CreateGroupRequestEntity;

public class ModifyGroup extends AbsNetworkAction<CreateGroupRequestEntity> {

  private static final String PATH = "groups/";

  private String groupKey;

  public ModifyGroup() {
    this(PATH);
  }

  public ModifyGroup(String path) {
    super(path, ActionMethod.PUT, GetGroupResponseEntity.class);
  }

  public void setKey(String groupKey) {
    this.groupKey = groupKey;
  }


  public String getGroupKey() {
    return groupKey;
  }

  /**
   * Key "abc" gives "groups/abc".
   */
  public String getPath() {
    return new StringBuilder().append(PATH).append(groupKey).toString();
  }

}
