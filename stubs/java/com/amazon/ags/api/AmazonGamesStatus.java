// Stand-in for Amazon GameCircle's AmazonGamesStatus: why the games service is not ready.
package com.amazon.ags.api;

public enum AmazonGamesStatus {
	CANNOT_BIND,
	CANNOT_AUTHORIZE,
	NOT_AUTHORIZED,
	NOT_AUTHENTICATED,
	SERVICE_NOT_OPTED_IN
}
