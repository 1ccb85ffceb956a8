// Stand-in for Amazon GameCircle's ProfilesClient: the local player's profile, made from the game's
// package name and kept in memory.
package com.amazon.ags.api.profiles;

import com.amazon.ags.api.AGResponseHandle;

public class ProfilesClient {
	private final String m_playerId;
	private final String m_alias;

	public ProfilesClient(String packageName) {
		m_playerId = "player." + Integer.toHexString(packageName.hashCode());
		m_alias = "Player of " + packageName;
	}

	public AGResponseHandle<RequestPlayerProfileResponse> getLocalPlayerProfile() {
		return new AGResponseHandle<RequestPlayerProfileResponse>(new RequestPlayerProfileResponse(m_playerId, m_alias));
	}
}
