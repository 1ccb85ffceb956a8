// Stand-in for Amazon GameCircle's LeaderboardsClient: the local player's best score per leaderboard,
// in memory; it is the only player, so it holds rank 1 once it has a score.
package com.amazon.ags.api.leaderboards;

import com.amazon.ags.api.AGResponseHandle;
import com.amazon.ags.api.RequestResponse;
import com.amazon.ags.constants.LeaderboardFilter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Best scores live only in this object's memory with the local player as the sole entry, and the
 * filter argument is ignored, unlike GameCircle's leaderboards served by Amazon.
 */
public class LeaderboardsClient {
	private final Map<String, Long> m_best = new HashMap<String, Long>();

	public synchronized AGResponseHandle<SubmitScoreResponse> submitScore(String leaderboardId, long score) {
		Long best = m_best.get(leaderboardId);
		boolean newBest = best == null || score > best;
		if (newBest) {
			m_best.put(leaderboardId, score);
		}
		return new AGResponseHandle<SubmitScoreResponse>(new SubmitScoreResponse(leaderboardId, score, newBest));
	}

	public synchronized AGResponseHandle<GetScoresResponse> getScores(String leaderboardId, LeaderboardFilter filter, int startRank, int count) {
		List<Long> scores = new ArrayList<Long>();
		Long best = m_best.get(leaderboardId);
		if (best != null && startRank <= 1 && startRank + count > 1) {
			scores.add(best);
		}
		return new AGResponseHandle<GetScoresResponse>(new GetScoresResponse(leaderboardId, scores));
	}

	public synchronized AGResponseHandle<GetPlayerScoreResponse> getLocalPlayerScore(String leaderboardId, LeaderboardFilter filter) {
		Long best = m_best.get(leaderboardId);
		return new AGResponseHandle<GetPlayerScoreResponse>(
				new GetPlayerScoreResponse(leaderboardId, best != null ? 1 : -1, best != null ? best : 0));
	}

	public AGResponseHandle<RequestResponse> showLeaderboardsOverlay() {
		return new AGResponseHandle<RequestResponse>(new RequestResponse("showLeaderboardsOverlay"));
	}
}
