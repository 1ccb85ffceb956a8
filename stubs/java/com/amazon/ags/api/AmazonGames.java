// Stand-in for Amazon GameCircle's AmazonGames: the initialised client's feature clients.
package com.amazon.ags.api;

import com.amazon.ags.api.achievements.AchievementsClient;
import com.amazon.ags.api.leaderboards.LeaderboardsClient;
import com.amazon.ags.api.profiles.ProfilesClient;

public interface AmazonGames {
	AchievementsClient getAchievementsClient();
	LeaderboardsClient getLeaderboardsClient();
	ProfilesClient getProfilesClient();
}
