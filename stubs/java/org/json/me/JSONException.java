// Stand-in for the json-me library (org.json.me, a J2ME port of org.json). It is on no package
// registry, and the code uses a fork of it with extra members, so this is written from its callers
// and delegates to Android's org.json. Errors from org.json are translated into this type.
package org.json.me;

public class JSONException extends Exception {

	public JSONException(String message) {
		super(message);
	}

	public JSONException(Throwable cause) {
		super(cause.getMessage(), cause);
	}
}
