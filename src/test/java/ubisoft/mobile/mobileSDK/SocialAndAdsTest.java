package ubisoft.mobile.mobileSDK;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.*;
import android.widget.FrameLayout;

import com.amazon.ags.api.AmazonGamesStatus;
import com.amazon.ags.api.leaderboards.GetPlayerScoreResponse;
import com.amazon.ags.constants.LeaderboardFilter;
import com.calranor.motoheroz.CustomNativeActivity;

import host.NativeCalls;

import java.util.Arrays;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

import ubisoft.mobile.mobileSDK.social.MsdkGamesCallback;

@RunWith(RobolectricTestRunner.class)
public class SocialAndAdsTest {
	CustomNativeActivity game;

	@Before
	public void start() {
		game = Robolectric.buildActivity(CustomNativeActivity.class).setup().get();
		// Cleared after setup, so calls made while the activity starts are not counted.
		NativeCalls.clear();
	}

	static String args(String method) {
		String s = "";
		for (NativeCalls.Call c : NativeCalls.named(method)) s += Arrays.toString(c.args);
		return s;
	}

	@Test
	public void flurryAd() {
		FrameLayout slot = new FrameLayout(game);
		game.addContentView(slot, new FrameLayout.LayoutParams(-1, -1));
		MsdkFlurryAdListener.displayFlurryAd("menu", slot);
		// The ad view is only added once the main looper runs the posted work.
		assertEquals(0, slot.getChildCount());
		shadowOf(Looper.getMainLooper()).idle();
		slot.getChildAt(0).performClick();
		// Removing the ad view counts as closing it, which gives the third event.
		slot.removeAllViews();
		assertEquals("[menu, 1]", args("AndroidFlurryCallback"));
		// opened, clicked, closed
		assertEquals("[2, menu][0, menu][1, menu]", args("AndroidFlurryEventCallback"));
	}

	@Test
	public void gameCircle() {
		// The init event is sent at once; the ready event needs the main looper, where the client
		// posts onServiceReady.
		MsdkGamesCallback.init((byte) 4);
		assertEquals(1, NativeCalls.named("MsdkGameCircleEvent").size());
		shadowOf(Looper.getMainLooper()).idle();
		for (AmazonGamesStatus status : AmazonGamesStatus.values()) {
			new MsdkGamesCallback().onServiceNotReady(status);
		}
		// init, ready, then each status in enum order
		assertEquals("[4, 1][4, 6][4, 1][4, 0][4, 5][4, 4][4, 8]", args("MsdkGameCircleEvent"));

		MsdkGamesCallback.updateAchievement("a", 40f);
		// Progress reaching 100 reports unlocked; the reset then removes "b", so only "a" is left.
		assertTrue(MsdkGamesCallback.updateAchievement("b", 100f).getResponse().unlocked);
		MsdkGamesCallback.resetAchievement("b");
		assertEquals("{a=40.0}", MsdkGamesCallback.getAchievements().getResponse().progress.toString());
		assertNotNull(MsdkGamesCallback.showAchievementsOverlay().getResponse());
		assertNotNull(MsdkGamesCallback.showLeaderboardsOverlay().getResponse());
		assertTrue(MsdkGamesCallback.getUserInfos().getResponse().alias.contains(game.getPackageName()));
		MsdkGamesCallback.submitScore("lap", 900);
		// 700 is below the stored 900, so it is not a new best and 900 stays.
		assertFalse(MsdkGamesCallback.submitScore("lap", 700).getResponse().newBest);
		// Ranks 1 to 10 hold only the local player's best, so a single score comes back.
		assertEquals("[900]", MsdkGamesCallback.getScores("lap", LeaderboardFilter.GLOBAL_ALL_TIME, 1, 10).getResponse().scores.toString());
		GetPlayerScoreResponse mine = MsdkGamesCallback.getLocalPlayerScore("lap", LeaderboardFilter.GLOBAL_WEEK).getResponse();
		assertEquals(1, mine.rank);
		assertEquals(900, mine.score);
	}
}
