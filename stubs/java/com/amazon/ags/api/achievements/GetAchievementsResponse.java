// Stand-in for Amazon GameCircle's GetAchievementsResponse: every achievement's progress.
package com.amazon.ags.api.achievements;

import com.amazon.ags.api.RequestResponse;

import java.util.Map;

public class GetAchievementsResponse extends RequestResponse {
	public final Map<String, Float> progress;

	GetAchievementsResponse(Map<String, Float> progress) {
		super("getAchievements " + progress);
		this.progress = progress;
	}
}
