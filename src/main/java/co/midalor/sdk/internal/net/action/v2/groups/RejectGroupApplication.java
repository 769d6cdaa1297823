/*
 * Describes a DELETE request on one user's application to a group, read back as a plain
 * BaseResponseEntity. The setters store the group key and applicant uuid, and getPath joins them.
 */
package co.midalor.sdk.internal.net.action.v2.groups;

import co.midalor.sdk.internal.net.action.v2.AbsNetworkAction;
import co.midalor.sdk.internal.net.action.v2.EmptyRequestEntity;
import co.midalor.sdk.internal.net.action.v2.pojo.BaseResponseEntity;

public class RejectGroupApplication extends AbsNetworkAction<EmptyRequestEntity> {

  private static final String PATH = "groups/";

  private String groupKey;
  private String uuid;

  public RejectGroupApplication() {
    this(PATH);
  }

  public RejectGroupApplication(String path) {
    super(path, ActionMethod.DELETE, BaseResponseEntity.class);
  }

  public void setKey(String groupKey) {
    this.groupKey = groupKey;
  }

  public void setUuid(String uuid) {
    this.uuid = uuid;
  }

  /**
   * Key "abc" and uuid "u1" give "groups/abc/applications/u1".
   */
  public String getPath() {
    return new StringBuilder().append(PATH).append(groupKey).append("/applications/").append(uuid).toString();
  }

}
