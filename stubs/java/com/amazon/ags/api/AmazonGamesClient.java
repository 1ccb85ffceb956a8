// Stand-in for Amazon GameCircle's AmazonGamesClient: initialize returns a client whose feature
// clients keep achievements, scores and the local profile in memory, and tells the callback on the
// main looper that the service is ready.
package com.amazon.ags.api;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.amazon.ags.api.achievements.AchievementsClient;
import com.amazon.ags.api.leaderboards.LeaderboardsClient;
import com.amazon.ags.api.profiles.ProfilesClient;

import java.util.EnumSet;

public class AmazonGamesClient implements AmazonGames {
	private final AchievementsClient m_achievements = new AchievementsClient();
	private final LeaderboardsClient m_leaderboards = new LeaderboardsClient();
	private final ProfilesClient m_profiles;

	private AmazonGamesClient(Application application) {
		m_profiles = new ProfilesClient(application.getPackageName());
	}

	public static AmazonGames initialize(Application application, final AmazonGamesCallback callback, EnumSet<AmazonGamesFeature> features) {
		Log.d("AmazonGamesClient", "initialize " + application.getPackageName() + " " + features);
		AmazonGamesClient client = new AmazonGamesClient(application);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				callback.onServiceReady();
			}
		});
		return client;
	}

	public AchievementsClient getAchievementsClient() {
		return m_achievements;
	}

	public LeaderboardsClient getLeaderboardsClient() {
		return m_leaderboards;
	}

	public ProfilesClient getProfilesClient() {
		return m_profiles;
	}
}
