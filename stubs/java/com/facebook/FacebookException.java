// Stand-in for the Facebook Android SDK's FacebookException: an error of a Facebook operation.
package com.facebook;

public class FacebookException extends RuntimeException {
	public FacebookException(String message) {
		super(message);
	}
}
