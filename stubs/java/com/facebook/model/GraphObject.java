// Stand-in for the Facebook Android SDK's GraphObject: the JSON a Graph API Request answered.
package com.facebook.model;

import org.json.JSONObject;

public class GraphObject {
	private final JSONObject m_json;

	public GraphObject(JSONObject json) {
		m_json = json;
	}

	public JSONObject getInnerJSONObject() {
		return m_json;
	}
}
