// Stand-in for Amazon GameCircle's UpdateProgressResponse: an achievement's progress after an update.
package com.amazon.ags.api.achievements;

import com.amazon.ags.api.RequestResponse;

public class UpdateProgressResponse extends RequestResponse {
	public final String achievementId;
	public final float progress;
	public final boolean unlocked;

	UpdateProgressResponse(String achievementId, float progress) {
		super("updateProgress " + achievementId + " " + progress);
		this.achievementId = achievementId;
		this.progress = progress;
		this.unlocked = progress >= 100f;
	}
}
