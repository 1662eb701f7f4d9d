/*
 * Click handler for the Facebook plane reward button: it closes every open window, then opens the
 * Facebook login status screen when the player is not logged in, or the screen for sending a plane
 * to a friend otherwise.
 */
package definitions;

import android.view.View;

import gui.FacebookStatus;
import gui.PlaneToFriend;

import managers.FacebookManager;
import managers.WindowManager;

class FacebookPlaneClickListener implements View.OnClickListener {
    final FacebookPlaneReward owner;

    FacebookPlaneClickListener(FacebookPlaneReward owner) {
        this.owner = owner;
    }

    public void onClick(View view) {
        WindowManager.closeAll();
        if (!FacebookManager.isLoggedIn()) {
            FacebookStatus.open();
        } else {
            PlaneToFriend.open();
        }
    }
}
