// Stand-in for Amazon GameCircle's SubmitScoreResponse: the submitted score and whether it is the
// player's new best.
package com.amazon.ags.api.leaderboards;

import com.amazon.ags.api.RequestResponse;

public class SubmitScoreResponse extends RequestResponse {
	public final String leaderboardId;
	public final long score;
	public final boolean newBest;

	SubmitScoreResponse(String leaderboardId, long score, boolean newBest) {
		super("submitScore " + leaderboardId + " " + score);
		this.leaderboardId = leaderboardId;
		this.score = score;
		this.newBest = newBest;
	}
}
