package managers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import engine.GameActivity;

import gui.NewSocialOptions;

/**
 * Receives the pushes the server sends to the registration id that GCMManager stored: a gift or a
 * message from a friend, with the extras "fbid", "name" and "gift" or "message".
 */
public class GCMBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle data = intent.getExtras();
		if (data == null) return;

		if (data.containsKey("gift")) {
			GameActivity.dcm.storeGift(data);
		} else if (data.containsKey("message")) {
			GameActivity.dcm.storeMessage(data);
		} else {
			return;
		}
		// The HUD counts the social inbox again on its next update
		if (GameActivity.hud != null) GameActivity.hud.checkSocial();
		NewSocialOptions.updateNotificationIcons();
	}
}
