/*
 * Internal contract for submitting a leaderboard score directly with an explicit timestamp.
 */
package co.midalor.sdk.internal.core;

import androidx.annotation.NonNull;

import co.midalor.sdk.RaveCompletionListener;

import java.util.Date;

public interface RaveCoreLeaderboards {

    void submitScoreDirect(String leaderboardId, int score, Date timeStamp, @NonNull RaveCompletionListener listener);

}
