// Stand-in for the Facebook Android SDK's Request: a Graph API call. executeAndWait answers on the
// caller's thread: an error when the session is not open, a PERMISSION error when a POST or DELETE
// is made without a publish permission, else JSON computed from the path, method and parameters.
package com.facebook;

import android.os.Bundle;

import com.facebook.model.GraphObject;

import org.json.JSONException;
import org.json.JSONObject;

public class Request {
	private final Session m_session;
	private final String m_graphPath;
	private final Bundle m_parameters;
	private final HttpMethod m_httpMethod;

	public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod) {
		m_session = session;
		m_graphPath = graphPath;
		m_parameters = parameters != null ? parameters : new Bundle();
		m_httpMethod = httpMethod;
	}

	public Response executeAndWait() {
		if (m_session == null || !m_session.isOpened()) {
			return new Response(null, new FacebookRequestError(FacebookRequestError.Category.AUTHENTICATION_REOPEN_SESSION,
					190, "Session is not open"));
		}
		if (m_httpMethod != HttpMethod.GET && !m_session.hasPublishPermission()) {
			return new Response(null, new FacebookRequestError(FacebookRequestError.Category.PERMISSION,
					200, "(#200) " + m_httpMethod + " " + m_graphPath + " requires extended permission: publish_actions"));
		}
		try {
			JSONObject params = new JSONObject();
			for (String key : m_parameters.keySet()) {
				params.put(key, String.valueOf(m_parameters.get(key)));
			}
			JSONObject json = new JSONObject();
			json.put("id", Integer.toHexString((m_httpMethod + " " + m_graphPath + " " + params).hashCode()));
			json.put("path", m_graphPath);
			json.put("method", m_httpMethod.name());
			json.put("params", params);
			return new Response(new GraphObject(json), null);
		} catch (JSONException e) {
			throw new FacebookException(e.getMessage());
		}
	}
}
