// Stand-in for the json-me library (org.json.me, a J2ME port of org.json). It is on no package
// registry, and the code uses a fork of it with extra members, so this is written from its callers.
// A value implementing this interface is written as the JSON text its toJSONString() returns.
package org.json.me;

public interface JSONString {
	String toJSONString();
}
