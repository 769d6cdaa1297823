package co.midalor.sdk.internal.core;

import co.midalor.sdk.core.RaveScore;
import co.midalor.sdk.internal.dao.Score;

/**
 * View over one stored score. The position can be overridden when a local score is placed into a
 * page of scores; the stored row is left unchanged.
 */
public class RaveScoreImpl implements RaveScore {

    private final Score score;
    private Integer overriddenPosition;

    public RaveScoreImpl(Score score) {
        this.score = score;
    }

    @Override
    public String getUserRaveId() {
        return score.getUserUuid();
    }

    @Override
    public String getUserDisplayName() {
        return score.getUserDisplayName();
    }

    @Override
    public String getUserPictureURL() {
        return score.getUserProfileImageUrl();
    }

    @Override
    public Integer getScore() {
        return score.getScore();
    }

    @Override
    public Integer getPosition() {
        if (overriddenPosition != null) {
            return overriddenPosition;
        }
        return score.getPosition();
    }

    void overridePosition(int position) {
        overriddenPosition = position;
    }
}
