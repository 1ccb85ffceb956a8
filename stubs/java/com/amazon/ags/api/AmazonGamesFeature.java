// Stand-in for Amazon GameCircle's AmazonGamesFeature: the features a game asks for at initialize.
package com.amazon.ags.api;

public enum AmazonGamesFeature {
	Achievements,
	Leaderboards
}
