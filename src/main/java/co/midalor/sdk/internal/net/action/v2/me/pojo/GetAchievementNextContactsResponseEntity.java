package co.midalor.sdk.internal.net.action.v2.me.pojo;

import co.midalor.sdk.internal.dao.User;
import co.midalor.sdk.internal.net.action.v2.pojo.BaseResponseEntity;

import java.util.List;

/**
 * Reply to GetAchievementNextContacts: the contacts who have already unlocked the current user's next achievement.
 */
public class GetAchievementNextContactsResponseEntity extends BaseResponseEntity<List<User>> {

	private static final long serialVersionUID = 921854177708900837L;

}
