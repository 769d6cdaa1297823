package co.midalor.sdk.internal.net.action.v2.groups;

import co.midalor.sdk.internal.net.action.v2.pojo.BaseResponseEntity;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Response entity of GetIsUserInGroup: {"data": {"is_member": true}}. The flag is kept as text,
 * "true" or "false".
 */
public class GetIsUserInGroupResponseEntity extends BaseResponseEntity<GetIsUserInGroupResponseEntity.UserInGroupContainer> {
  private static final long serialVersionUID = -6893547786413540121L;

  @JsonIgnoreProperties(ignoreUnknown = true)
  public static class UserInGroupContainer implements Serializable {
    private static final long serialVersionUID = 4093452760214823806L;

    public String is_member;

    @Override
    public String toString() {
      return "UserInGroupContainer [is_member=" + is_member + "]";
    }
  }
}
