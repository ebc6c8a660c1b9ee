// Stand-in for the json-me library (org.json.me, a J2ME port of org.json). It is on no package
// registry, and the code uses a fork of it with extra members (getString2, optString2, optArray,
// optVector, optIntArray), so this is written from its callers. It wraps an Android org.json
// JSONObject by composition: nested org.json values are wrapped on read, org.json.me values,
// JSONString values (written as their toJSONString() text) and Vectors (written as arrays) are
// converted on write, and org.json.JSONException becomes org.json.me.JSONException. Like the fork,
// optArray and optVector build their elements through JSONSerializer.
package org.json.me;

import java.util.Vector;

import renvolia.mobile.framework.serialization.JSONSerializer;

public class JSONObject {

	/** The value of a JSON null, as returned by get and opt. */
	public static final Object NULL = org.json.JSONObject.NULL;

	final org.json.JSONObject obj;

	public JSONObject() {
		this.obj = new org.json.JSONObject();
	}

	public JSONObject(String source) throws JSONException {
		try {
			this.obj = new org.json.JSONObject(source);
		} catch (org.json.JSONException e) {
			throw new JSONException(e);
		}
	}

	JSONObject(org.json.JSONObject obj) {
		this.obj = obj;
	}

	public Object get(String key) throws JSONException {
		try {
			return wrap(obj.get(key));
		} catch (org.json.JSONException e) {
			throw new JSONException(e);
		}
	}

	public boolean getBoolean(String key) throws JSONException {
		try {
			return obj.getBoolean(key);
		} catch (org.json.JSONException e) {
			throw new JSONException(e);
		}
	}

	public int getInt(String key) throws JSONException {
		try {
			return obj.getInt(key);
		} catch (org.json.JSONException e) {
			throw new JSONException(e);
		}
	}

	public long getLong(String key) throws JSONException {
		try {
			return obj.getLong(key);
		} catch (org.json.JSONException e) {
			throw new JSONException(e);
		}
	}

	public String getString(String key) throws JSONException {
		try {
			return obj.getString(key);
		} catch (org.json.JSONException e) {
			throw new JSONException(e);
		}
	}

	public JSONObject getJSONObject(String key) throws JSONException {
		try {
			return new JSONObject(obj.getJSONObject(key));
		} catch (org.json.JSONException e) {
			throw new JSONException(e);
		}
	}

	public JSONArray getJSONArray(String key) throws JSONException {
		try {
			return new JSONArray(obj.getJSONArray(key));
		} catch (org.json.JSONException e) {
			throw new JSONException(e);
		}
	}

	/** Like getString (an absent key throws), but a JSON null gives null. */
	public String getString2(String key) throws JSONException {
		Object value = get(key);
		return value == NULL ? null : value.toString();
	}

	public boolean has(String key) {
		return obj.has(key);
	}

	/** True when the key is absent or holds a JSON null. */
	public boolean isNull(String key) {
		return obj.isNull(key);
	}

	public Object opt(String key) {
		return wrap(obj.opt(key));
	}

	public boolean optBoolean(String key) {
		return obj.optBoolean(key);
	}

	public int optInt(String key) {
		return obj.optInt(key);
	}

	public int optInt(String key, int defaultValue) {
		return obj.optInt(key, defaultValue);
	}

	public long optLong(String key) {
		return obj.optLong(key);
	}

	/** An absent key gives "". */
	public String optString(String key) {
		return obj.optString(key);
	}

	public JSONObject optJSONObject(String key) {
		org.json.JSONObject value = obj.optJSONObject(key);
		return value == null ? null : new JSONObject(value);
	}

	public JSONArray optJSONArray(String key) {
		org.json.JSONArray value = obj.optJSONArray(key);
		return value == null ? null : new JSONArray(value);
	}

	/** An absent key or a JSON null gives null. */
	public String optString2(String key) {
		Object value = obj.opt(key);
		return (value == null || value == NULL) ? null : value.toString();
	}

	/** A typed array built by JSONSerializer.constructArray; null when the key holds no array. */
	public Object[] optArray(String key, String typeName) {
		JSONArray value = optJSONArray(key);
		return value == null ? null : JSONSerializer.constructArray(value, typeName);
	}

	/** A Vector built by JSONSerializer.constructVector; null when the key holds no array. */
	public Vector optVector(String key, String typeName) {
		JSONArray value = optJSONArray(key);
		return value == null ? null : JSONSerializer.constructVector(value, typeName);
	}

	/** Null when the key holds no array; entries that are not numbers give 0. */
	public int[] optIntArray(String key) {
		org.json.JSONArray value = obj.optJSONArray(key);
		if (value == null) {
			return null;
		}
		int[] result = new int[value.length()];
		for (int i = 0; i < result.length; i++) {
			result[i] = value.optInt(i);
		}
		return result;
	}

	public JSONObject put(String key, boolean value) throws JSONException {
		return put(key, Boolean.valueOf(value));
	}

	public JSONObject put(String key, int value) throws JSONException {
		return put(key, Integer.valueOf(value));
	}

	public JSONObject put(String key, long value) throws JSONException {
		return put(key, Long.valueOf(value));
	}

	/** The Vector is written as a JSON array; a null Vector gives []. */
	public JSONObject put(String key, Vector value) throws JSONException {
		return put(key, (Object) (value == null ? new Vector() : value));
	}

	/** A null value removes the key. */
	public JSONObject put(String key, Object value) throws JSONException {
		try {
			obj.put(key, unwrap(value));
		} catch (org.json.JSONException e) {
			throw new JSONException(e);
		}
		return this;
	}

	public String toString() {
		return obj.toString();
	}

	static Object wrap(Object value) {
		if (value instanceof org.json.JSONObject) {
			return new JSONObject((org.json.JSONObject) value);
		}
		if (value instanceof org.json.JSONArray) {
			return new JSONArray((org.json.JSONArray) value);
		}
		return value;
	}

	static Object unwrap(Object value) throws JSONException {
		if (value instanceof JSONObject) {
			return ((JSONObject) value).obj;
		}
		if (value instanceof JSONArray) {
			return ((JSONArray) value).arr;
		}
		if (value instanceof JSONString) {
			String text = ((JSONString) value).toJSONString();
			if (text == null) {
				return NULL;
			}
			try {
				return new org.json.JSONTokener(text).nextValue();
			} catch (org.json.JSONException e) {
				throw new JSONException(e);
			}
		}
		if (value instanceof Vector) {
			Vector vector = (Vector) value;
			org.json.JSONArray array = new org.json.JSONArray();
			for (int i = 0; i < vector.size(); i++) {
				array.put(unwrap(vector.elementAt(i)));
			}
			return array;
		}
		return value;
	}
}
