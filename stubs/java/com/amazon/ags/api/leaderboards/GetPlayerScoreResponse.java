// Stand-in for Amazon GameCircle's GetPlayerScoreResponse: the local player's best score and rank
// (rank -1 and score 0 when none was submitted).
package com.amazon.ags.api.leaderboards;

import com.amazon.ags.api.RequestResponse;

public class GetPlayerScoreResponse extends RequestResponse {
	public final int rank;
	public final long score;

	GetPlayerScoreResponse(String leaderboardId, int rank, long score) {
		super("getLocalPlayerScore " + leaderboardId + " " + rank + " " + score);
		this.rank = rank;
		this.score = score;
	}
}
