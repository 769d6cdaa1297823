package co.midalor.sdk;

import co.midalor.sdk.core.RaveLeaderboard;
import co.midalor.sdk.core.RaveLeaderboardsRequest;
import co.midalor.sdk.core.RaveScore;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;

public class GameDataTest extends SdkTestCase {

	@Test
	public void explore() {
		backend.defineLeaderboard("best", "Best", false);
		backend.defineLeaderboard("fast", "Fast", true);
		RaveSettings.set(RaveSettings.General.LogLevel, "debug");
		initialize();
		assertOk(call(MidaLor.leaderboardsManager::updateLeaderboards));
		List<RaveLeaderboard> lbs = MidaLor.leaderboardsManager.getLeaderboards();
		System.out.println("LBS " + lbs.size());
		assertOk(call(l -> MidaLor.leaderboardsManager.submitScore("best", 50, l)));
		assertOk(call(l -> MidaLor.leaderboardsManager.submitScore("best", 40, l)));
		System.out.println("HS " + MidaLor.leaderboardsManager.getHighScore("best"));
		RaveLeaderboard lb = MidaLor.leaderboardsManager.getLeaderboard("best");
		assertOk(call(l -> lb.updateGlobalScores(1, 10, l)));
		for (RaveScore s : lb.getGlobalScores(1, 10)) System.out.println("S " + s.getUserRaveId() + " " + s.getScore() + " " + s.getPosition());
		MidaLor.destroy();
		configure();
		initialize();
		System.out.println("HS2 " + MidaLor.leaderboardsManager.getHighScore("best"));
	}
}
