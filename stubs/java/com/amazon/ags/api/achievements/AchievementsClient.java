// Stand-in for Amazon GameCircle's AchievementsClient: the local player's achievement progress, in
// memory.
package com.amazon.ags.api.achievements;

import com.amazon.ags.api.AGResponseHandle;
import com.amazon.ags.api.RequestResponse;

import java.util.Map;
import java.util.TreeMap;

/**
 * Progress lives only in this object's memory and each answer is ready at once; GameCircle's
 * client asks the Amazon games service.
 */
public class AchievementsClient {
	private final Map<String, Float> m_progress = new TreeMap<String, Float>();

	public synchronized AGResponseHandle<UpdateProgressResponse> updateProgress(String achievementId, float percentComplete) {
		Float old = m_progress.get(achievementId);
		float progress = Math.min(100f, Math.max(old != null ? old : 0f, percentComplete));
		m_progress.put(achievementId, progress);
		return new AGResponseHandle<UpdateProgressResponse>(new UpdateProgressResponse(achievementId, progress));
	}

	public synchronized AGResponseHandle<RequestResponse> resetAchievement(String achievementId) {
		m_progress.remove(achievementId);
		return new AGResponseHandle<RequestResponse>(new RequestResponse("resetAchievement " + achievementId));
	}

	public synchronized AGResponseHandle<GetAchievementsResponse> getAchievements() {
		return new AGResponseHandle<GetAchievementsResponse>(new GetAchievementsResponse(new TreeMap<String, Float>(m_progress)));
	}

	public AGResponseHandle<RequestResponse> showAchievementsOverlay() {
		return new AGResponseHandle<RequestResponse>(new RequestResponse("showAchievementsOverlay"));
	}
}
