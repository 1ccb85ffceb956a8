// Stand-in for Amazon GameCircle's AmazonGamesCallback: told when the games service is ready or why
// it is not.
package com.amazon.ags.api;

public interface AmazonGamesCallback {
	void onServiceReady();
	void onServiceNotReady(AmazonGamesStatus status);
}
