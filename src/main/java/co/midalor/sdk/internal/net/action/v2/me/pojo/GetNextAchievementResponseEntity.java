package co.midalor.sdk.internal.net.action.v2.me.pojo;

import co.midalor.sdk.internal.dao.Achievement;
import co.midalor.sdk.internal.net.action.v2.pojo.BaseResponseEntity;

/**
 * Reply to GetNextAchievement: the achievement the current user is to unlock next.
 */
public class GetNextAchievementResponseEntity extends BaseResponseEntity<Achievement> {

	private static final long serialVersionUID = 609651679256907855L;

}
