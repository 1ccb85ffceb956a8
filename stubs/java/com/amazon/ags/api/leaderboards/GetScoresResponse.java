// Stand-in for Amazon GameCircle's GetScoresResponse: the scores of the asked rank range, best first.
package com.amazon.ags.api.leaderboards;

import com.amazon.ags.api.RequestResponse;

import java.util.List;

public class GetScoresResponse extends RequestResponse {
	public final String leaderboardId;
	public final List<Long> scores;

	GetScoresResponse(String leaderboardId, List<Long> scores) {
		super("getScores " + leaderboardId + " " + scores);
		this.leaderboardId = leaderboardId;
		this.scores = scores;
	}
}
