// Stand-in for the json-me library (org.json.me, a J2ME port of org.json). It is on no package
// registry, and the code uses a fork of it with extra members, so this is written from its callers.
// It wraps an Android org.json JSONArray by composition, the same way as JSONObject.
package org.json.me;

public class JSONArray {

	final org.json.JSONArray arr;

	public JSONArray() {
		this.arr = new org.json.JSONArray();
	}

	public JSONArray(String source) throws JSONException {
		try {
			this.arr = new org.json.JSONArray(source);
		} catch (org.json.JSONException e) {
			throw new JSONException(e);
		}
	}

	JSONArray(org.json.JSONArray arr) {
		this.arr = arr;
	}

	public int length() {
		return arr.length();
	}

	public Object get(int index) throws JSONException {
		try {
			return JSONObject.wrap(arr.get(index));
		} catch (org.json.JSONException e) {
			throw new JSONException(e);
		}
	}

	public JSONObject getJSONObject(int index) throws JSONException {
		try {
			return new JSONObject(arr.getJSONObject(index));
		} catch (org.json.JSONException e) {
			throw new JSONException(e);
		}
	}

	public Object opt(int index) {
		return JSONObject.wrap(arr.opt(index));
	}

	public JSONObject optJSONObject(int index) {
		org.json.JSONObject value = arr.optJSONObject(index);
		return value == null ? null : new JSONObject(value);
	}

	/** Appends the value, converted the way JSONObject.put converts it. */
	public JSONArray put(Object value) {
		try {
			arr.put(JSONObject.unwrap(value));
		} catch (JSONException e) {
			throw new IllegalArgumentException(e.getMessage());
		}
		return this;
	}

	public String toString() {
		return arr.toString();
	}
}
