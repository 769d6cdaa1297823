package co.midalor.sdk.internal.net.action.v2.me.pojo;

import co.midalor.sdk.internal.dao.Achievement;
import co.midalor.sdk.internal.net.action.v2.pojo.BaseResponseEntity;

import java.util.List;

/**
 * Reply to GetAchievements: the achievements of this application with the current user's unlocked state.
 */
public class GetAchievementsResponseEntity extends BaseResponseEntity<List<Achievement>> {

	private static final long serialVersionUID = 307319001044295790L;

}
