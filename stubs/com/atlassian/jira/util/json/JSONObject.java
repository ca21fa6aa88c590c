// Stand-in for Jira's JSONObject, handing on to org.json.
package com.atlassian.jira.util.json;

public class JSONObject {

	private final org.json.JSONObject json = new org.json.JSONObject();

	public JSONObject put(String key, boolean value) throws JSONException {
		json.put(key, value);
		return this;
	}

	@Override
	public String toString() {
		return json.toString();
	}
}
