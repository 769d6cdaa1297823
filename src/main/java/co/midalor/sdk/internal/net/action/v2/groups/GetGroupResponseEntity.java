/*
 * Parses a reply whose data object wraps one group under "group". The base entity is typed with
 * GroupContainer, and Jackson fills its one field through setGroup, so the three group actions can
 * share one parser.
 */
package co.midalor.sdk.internal.net.action.v2.groups;

import co.midalor.sdk.internal.dao.Group;
import co.midalor.sdk.internal.net.action.v2.pojo.BaseResponseEntity;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Response entity of GetGroup, CreateGroup and ModifyGroup: {"data": {"group": { ... }}}.
 */
public class GetGroupResponseEntity extends BaseResponseEntity<GetGroupResponseEntity.GroupContainer> {
  private static final long serialVersionUID = -4634113409916391021L;

  /**
   * Unknown keys beside "group" are ignored rather than raising a mapping error.
   */
  @JsonIgnoreProperties(ignoreUnknown = true)
  public static class GroupContainer implements Serializable {
    private static final long serialVersionUID = 2271403328474035870L;

    private Group group;

    public Group getGroup() {
      return group;
    }

    public void setGroup(Group group) {
      this.group = group;
    }

    @Override
    public String toString() {
      return "GroupContainer [group=" + group + "]";
    }
  }
}
