/*
 * Connects the Amazon GameCircle client to native code. init stores a request id, sends native an
 * initialization event and creates the shared static client with the achievements and leaderboards
 * features. The service then calls onServiceReady or onServiceNotReady, which pass numeric status
 * codes to native tagged with that stored id. Each static wrapper logs one achievement,
 * leaderboard, profile or score request, hands it to the matching sub-client and returns its
 * response handle without waiting. The wrappers read agsGameClient, so init must run before any of
 * them; until then the field is null.
 */
package ubisoft.mobile.mobileSDK.social;

import android.util.Log;

import com.amazon.ags.api.AGResponseHandle;
import com.amazon.ags.api.AmazonGames;
import com.amazon.ags.api.AmazonGamesCallback;
import com.amazon.ags.api.AmazonGamesClient;
import com.amazon.ags.api.AmazonGamesFeature;
import com.amazon.ags.api.AmazonGamesStatus;
import com.amazon.ags.api.RequestResponse;
import com.amazon.ags.api.achievements.GetAchievementsResponse;
import com.amazon.ags.api.achievements.UpdateProgressResponse;
import com.amazon.ags.api.leaderboards.GetPlayerScoreResponse;
import com.amazon.ags.api.leaderboards.GetScoresResponse;
import com.amazon.ags.api.leaderboards.SubmitScoreResponse;
import com.amazon.ags.api.profiles.RequestPlayerProfileResponse;
import com.amazon.ags.constants.LeaderboardFilter;

import java.util.EnumSet;

import ubisoft.mobile.mobileSDK.Utils;

public class MsdkGamesCallback implements AmazonGamesCallback
{
	/**
	 * Id attached to every native event; each init call overwrites it, and callbacks read it when
	 * they fire, so they always report the latest id.
	 */
	static byte m_reqId;
	/**
	 * Set only by init and shared by every wrapper below; it stays null until init runs.
	 */
	static AmazonGames agsGameClient;
	public MsdkGamesCallback() {}

	public static void init(byte p_reqId)
	{
		m_reqId = p_reqId;
		// Reports code 1 (initialization) before the client is started.
		MsdkGameCircleEvent(m_reqId, 1);
		// The application, not the activity itself, is passed as the context. The new callback
		// instance holds no state of its own and works through the static fields.
		agsGameClient = AmazonGamesClient.initialize(Utils.GetGameActivity().getApplication(), new MsdkGamesCallback(), EnumSet.of(AmazonGamesFeature.Achievements, AmazonGamesFeature.Leaderboards));
	}
	
	// Event type codes passed to native: 0 cannot authorize, 1 initialization, 4 not authenticated,
	// 5 not authorized, 6 service ready, 8 service not opted in
	public static native void MsdkGameCircleEvent(byte reqId, int eventType); 

	/*
	 * AmazonGamesCallback interface implementation
	 */

	@Override
	public void onServiceNotReady(AmazonGamesStatus p_status) 
	{
		// Maps each status to a native event code. CANNOT_BIND reuses code 1, the same code init
		// sends, so native cannot tell the two apart. Any status not listed is only logged and
		// native gets no event.
		switch(p_status)
		{
			case CANNOT_BIND:
			{
				MsdkGameCircleEvent(m_reqId, 1);
				break;
			}
			case CANNOT_AUTHORIZE:
				MsdkGameCircleEvent(m_reqId, 0);
				break;
			case NOT_AUTHORIZED:
				MsdkGameCircleEvent(m_reqId, 5);
				break;
			case SERVICE_NOT_OPTED_IN:
				MsdkGameCircleEvent(m_reqId, 8);
				break;
			case NOT_AUTHENTICATED:
				MsdkGameCircleEvent(m_reqId, 4);
				break;
			default:
			{
				Log.e("MobileSDKAPI", "MsdkGamesCallback.onServiceNotReady reach default case in switch statement: " + p_status.toString());
				break;
			}
		}

	}

	@Override
	public void onServiceReady() 
	{
		// Code 6 tells native the service is ready, after which the wrappers below can be used.
		MsdkGameCircleEvent(m_reqId, 6);
	}

	/*
	 * Achievements API
	 */

	public static AGResponseHandle<UpdateProgressResponse> updateAchievement(String p_achievementID, float p_progression)
	{
		Log.v("MobileSDKAPI", "Updating achievement: " + p_achievementID + "to: " + p_progression + "%");
		// Returns at once; the progress result is delivered later through the returned handle.
		AGResponseHandle<UpdateProgressResponse> l_handle = agsGameClient.getAchievementsClient().updateProgress(p_achievementID, p_progression);
		return l_handle;
	}

	public static AGResponseHandle<RequestResponse> resetAchievement(String p_achievementID)
	{
		Log.v("MobileSDKAPI", "Reseting achievement: " + p_achievementID);
		AGResponseHandle<RequestResponse> l_handle = agsGameClient.getAchievementsClient().resetAchievement(p_achievementID);
		return l_handle;
	}

	public static AGResponseHandle<GetAchievementsResponse> getAchievements()
	{
		Log.v("MobileSDKAPI", "Getting achievements");
		AGResponseHandle<GetAchievementsResponse> l_handle = agsGameClient.getAchievementsClient().getAchievements();
		return l_handle;
	}

	public static AGResponseHandle<RequestResponse> showAchievementsOverlay()
	{
		Log.v("MobileSDKAPI", "Showing achievements overlay");
		AGResponseHandle<RequestResponse> l_handle = agsGameClient.getAchievementsClient().showAchievementsOverlay();
		return l_handle;
	}


	/*
	 * Leaderboards API
	 */

	public static AGResponseHandle<RequestResponse> showLeaderboardsOverlay()
	{
		Log.v("MobileSDKAPI", "Showing leaderboards overlay");
		AGResponseHandle<RequestResponse> l_handle = agsGameClient.getLeaderboardsClient().showLeaderboardsOverlay();
		return l_handle;
	}

	/*
	 * Profile API
	 */

	public static AGResponseHandle<RequestPlayerProfileResponse> getUserInfos()
	{
		Log.v("MobileSDKAPI", "Getting user infos");
		AGResponseHandle<RequestPlayerProfileResponse> l_handle = agsGameClient.getProfilesClient().getLocalPlayerProfile();
		return l_handle;
	}

	/*
	 * Score API
	 */

	public static AGResponseHandle<SubmitScoreResponse> submitScore(String p_leaderboardID, long p_score)
	{
		Log.v("MobileSDKAPI", "Submitting player score(" + p_score + ") to leaderboard: " + p_leaderboardID);
		AGResponseHandle<SubmitScoreResponse> l_handle = agsGameClient.getLeaderboardsClient().submitScore(p_leaderboardID, p_score);
		return l_handle;
	}

	/**
	 * p_filter must be non-null, because its name() is read for the log message before the request
	 * is sent.
	 */
	public static AGResponseHandle<GetScoresResponse> getScores(String p_leaderboardID, LeaderboardFilter p_filter, int p_startRank, int p_count)
	{
		Log.v("MobileSDKAPI", "Getting scores of leaderboard: " 
							+ "(" + p_leaderboardID + ", " + p_filter.name() + ", " + p_startRank + ", " + p_count + ")");

		AGResponseHandle<GetScoresResponse> l_handle = agsGameClient.getLeaderboardsClient().getScores(p_leaderboardID, p_filter, p_startRank, p_count);
		return l_handle;
	}

	/**
	 * As in getScores, a null p_filter fails in the log line before any request is made.
	 */
	public static AGResponseHandle<GetPlayerScoreResponse> getLocalPlayerScore(String p_leaderboardID, LeaderboardFilter p_filter)
	{
		Log.v("MobileSDKAPI", "Getting local player score: (" + p_leaderboardID + ", " + p_filter.name() + ")");

		AGResponseHandle<GetPlayerScoreResponse> l_handle = agsGameClient.getLeaderboardsClient().getLocalPlayerScore(p_leaderboardID, p_filter);	
		return l_handle;
	}
}
