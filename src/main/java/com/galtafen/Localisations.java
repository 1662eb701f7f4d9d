/*
 * Holds two text maps: server texts, which load replaces wholesale from the config, and fixed
 * built-in defaults. get looks only at the server texts and falls back to a value the caller
 * supplies.
 */
package com.galtafen;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The SDK's texts: those of the server's config, and built-in English defaults.
 */
public class Localisations {
	private static final Map<String, String> texts = new HashMap<String, String>();
	private static final Map<String, String> defaults = new HashMap<String, String>();

	static {
		defaults.put("OPT_OUT_TITLE", "Opted out");
		defaults.put("ANDROID_OPT_OUT_TEXT", "You have opted out of interest-based ads, so there are no offers for you.");
		defaults.put("OK", "OK");
		defaults.put("INSTALL", "INSTALL");
		defaults.put("EARN", "EARN");
	}

	/**
	 * With no server text for the key, get("OK", "Okay") returns "Okay"; the defaults map is not
	 * consulted here.
	 */
	public static String get(String key, String fallback) {
		String text = texts.get(key);
		return text != null ? text : fallback;
	}

	public static String getDefault(String key) {
		String text = defaults.get(key);
		// An unknown key comes back as itself, so getDefault("TITLE") yields "TITLE" rather than
		// null.
		return text != null ? text : key;
	}

	static void load(JSONObject localisations) {
		// The map is cleared first, so a config without localisations leaves none of the texts
		// from an earlier load.
		texts.clear();
		if (localisations != null) {
			for (Iterator<String> keys = localisations.keys(); keys.hasNext(); ) {
				String key = keys.next();
				texts.put(key, localisations.optString(key));
			}
		}
	}
}
