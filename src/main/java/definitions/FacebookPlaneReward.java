/*
 * Reward entry for sending a plane to a Facebook friend, overriding availability, priority,
 * diamond payout and the button that opens the sending flow.
 */
package definitions;

import android.view.View;

import com.soldarix.ciabasis.R;

import game.Game;

import gui.Tutorial;

import managers.ApiManager;
import managers.FacebookManager;

class FacebookPlaneReward extends RewardDefinition {

    FacebookPlaneReward(String key, int descriptionResId, boolean shown, String text, String imageFileName, long[][] values) {
        super(key, descriptionResId, shown, text, imageFileName, values);
    }

    public boolean isAvailable() {
        return Tutorial.isFinished() && FacebookManager.isEnabled();
    }

    public int getPriority() {
        // Priority is 1 while the social bonus is active; otherwise it is 2 until the current
        // value reaches 1, then 0.
        return ApiManager.isSocialBonusActive() ? 1 : (getCurrentValue() < 1 ? 2 : 0);
    }

    public long getDiamondReward(int level) {
        // Doubles the base diamond reward for that level while the social bonus is active.
        return (ApiManager.isSocialBonusActive() ? 2 : 1 ) * super.getDiamondReward(level);
    }

    public View.OnClickListener getButtonListener() {
        return new FacebookPlaneClickListener(this);
    }

    public String getButtonText() {
        return Game.instance.getResources().getString(R.string.social_send_plane_to_facebook_friend);
    }

}
