// Stand-in for the Facebook SDK 3.x user object.
package com.facebook.model;

import java.util.HashMap;
import java.util.Map;

/**
 * A map-backed class here, whereas in the SDK GraphUser is an interface.
 */
public class GraphUser {

	private final Map<String, Object> properties = new HashMap<String, Object>();

	public GraphUser(String id, String name) {
		properties.put("id", id);
		properties.put("name", name);
	}

	public String getId() {
		return (String) properties.get("id");
	}

	public String getName() {
		return (String) properties.get("name");
	}

	public Object getProperty(String name) {
		return properties.get(name);
	}

	public void setProperty(String name, Object value) {
		properties.put(name, value);
	}

	@Override
	public String toString() {
		return properties.toString();
	}
}
