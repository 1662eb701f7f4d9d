/*
 * Reward for sharing a screenshot of the island, registered under the SHARE_ISLAND key with a
 * single row paying 2 diamonds and no XP, gold or cash. Its value methods return fixed numbers, so
 * progress always reads 0 of 1. A static flag makes the reward unavailable once it has been paid.
 */
package definitions;

import android.view.View;

import com.soldarix.ciabasis.R;

import engine.GameActivity;

import gui.MoneyReceived;
import gui.NewSocialShare;

import managers.FacebookManager;
import managers.WindowManager;

public class ShareIslandReward extends RewardDefinition {
    private static final int XP = 0;
    private static final int GOLD = 0;
    private static final int CASH = 0;
    private static final int DIAMONDS = 2;

    /**
     * Static, so once set it stays set for the life of the process and is shared by every
     * instance.
     */
    private static boolean rewardEarned = false;

    public static ShareIslandReward get() {
        RewardDefinition parent = RewardDefinition.get("SHARE_ISLAND");
        // Looks up the entry registered under the key and casts it; returns null when nothing is
        // registered.
        return parent == null ? null : (ShareIslandReward) parent;
    }

    public ShareIslandReward() {
        super("SHARE_ISLAND", R.string.social_post_screenshot_description, false, null, "reward_share_island.png", 
              new long[][] {{XP, GOLD, CASH, DIAMONDS, 0}});
        setShown(false);
    }

    public boolean isAvailable() {
        return !rewardEarned && FacebookManager.isRewardForSharingIslandActive();
    }

    public int getPriority() {
        return 1;
    }

    public long getCashReward(int levelEarned) {
        return CASH;
    }

    public long getGoldReward(int levelEarned) {
        return GOLD;
    }

    public long getDiamondReward(int levelEarned) {
        return DIAMONDS;
    }

    public long getXpReward(int levelEarned) {
        return XP;
    }

    public long getCurrentValue() {
        return 0;
    }

    public long getNextValue() {
        return 1;
    }

    public long getPreviousValue() {
        return 0;
    }

    public long getValue(int level) {
        return 0;
    }

    public void setCurrentValue(long newValue) {
        // Setting any value pays out: the received-money popup is shown with the fixed amounts,
        // and the flag then turns off availability. The newValue argument itself is ignored.
        MoneyReceived.show("", CASH, GOLD, DIAMONDS, XP);
        rewardEarned = true;
    }

    public String getButtonText() {
        return "** " + GameActivity.instance.getString(R.string.click_here) + " **";
    }

    public View.OnClickListener getButtonListener() {
        return new View.OnClickListener() {
            public void onClick(View view) {
                WindowManager.closeAll();
                NewSocialShare.startSharingMode();
            }
        };
    }
}
