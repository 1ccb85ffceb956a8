// Stand-in for Amazon GameCircle's LeaderboardFilter: which scores of a leaderboard to read.
package com.amazon.ags.constants;

public enum LeaderboardFilter {
	GLOBAL_ALL_TIME,
	GLOBAL_WEEK,
	GLOBAL_DAY,
	FRIENDS_ALL_TIME
}
