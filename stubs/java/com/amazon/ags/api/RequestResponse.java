// Stand-in for Amazon GameCircle's RequestResponse: the answer to a client call (what was done).
package com.amazon.ags.api;

public class RequestResponse {
	public final String request;

	public RequestResponse(String request) {
		this.request = request;
	}

	@Override
	public String toString() {
		return request;
	}
}
