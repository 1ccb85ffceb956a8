// Stand-in for Amazon GameCircle's RequestPlayerProfileResponse: the local player's id and alias.
package com.amazon.ags.api.profiles;

import com.amazon.ags.api.RequestResponse;

public class RequestPlayerProfileResponse extends RequestResponse {
	public final String playerId;
	public final String alias;

	RequestPlayerProfileResponse(String playerId, String alias) {
		super("getLocalPlayerProfile " + playerId + " " + alias);
		this.playerId = playerId;
		this.alias = alias;
	}
}
