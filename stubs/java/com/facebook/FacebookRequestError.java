// Stand-in for the Facebook Android SDK's FacebookRequestError: why a Graph API Request failed.
package com.facebook;

public class FacebookRequestError {
	public enum Category {
		AUTHENTICATION_REOPEN_SESSION,
		PERMISSION
	}

	private final Category m_category;
	private final int m_errorCode;
	private final String m_message;

	FacebookRequestError(Category category, int errorCode, String message) {
		m_category = category;
		m_errorCode = errorCode;
		m_message = message;
	}

	public Category getCategory() {
		return m_category;
	}

	public String getErrorMessage() {
		return m_message;
	}

	public int getErrorCode() {
		return m_errorCode;
	}

	public int getSubErrorCode() {
		return -1;
	}
}
