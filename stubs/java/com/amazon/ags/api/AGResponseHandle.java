// Stand-in for Amazon GameCircle's AGResponseHandle: holds the response of one client call.
package com.amazon.ags.api;

public class AGResponseHandle<T extends RequestResponse> {
	private final T m_response;

	public AGResponseHandle(T response) {
		m_response = response;
	}

	public T getResponse() {
		return m_response;
	}
}
