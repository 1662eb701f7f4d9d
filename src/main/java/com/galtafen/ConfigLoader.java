package com.galtafen;

import android.content.Context;

/**
 * Loads the SDK's config from the ad server named by the app's "galtafen_server" string.
 */
class ConfigLoader {

	static void load(Context context, ConfigLoadedCallback callback) {
		int server = context.getResources().getIdentifier("galtafen_server", "string", context.getPackageName());
		DisplayUtils.setServer(context.getString(server));
		NetworkUtils.doGetJSON(context, DisplayUtils.CONFIG_URL, callback);
	}
}
