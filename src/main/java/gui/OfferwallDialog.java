/*
 * Asks the player whether to open the ad offerwall, showing an image and text chosen by the
 * caller. open() shows the dialog whenever the offerwall is enabled, while check() is the
 * automatic prompt with extra conditions and a ten-hour gap tracked in game state. The static
 * check flag turns the automatic prompt off after it fires once or after it finds the offerwall
 * disabled. Both buttons hide the dialog, and the yes button then opens the offerwall through
 * AdManager.
 */
package gui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import common.F;

import engine.GameActivity;

import managers.AdManager;
import managers.WindowManager;

public class OfferwallDialog extends Window {

    private static OfferwallDialog instance;
    /**
     * Static, so it outlives the dialog instance; once false, check() returns false without
     * testing anything else.
     */
    private static boolean check = true;

    private TextView open;
    private TextView close;
    private ImageView image;
    private TextView text;

    private OfferwallDialog() {
        super(GameActivity.getLayoutResourceID("offerwall_dialog"));
    }

    @Override
    public void hide() {
        super.hide();
        instance = null;
    }

    public static void checkInstance() {
        if (instance == null) {
            instance = new OfferwallDialog();
            instance.inflate();
        }
    }

    public static boolean isOpen() {
        return instance != null && WindowManager.isVisible(OfferwallDialog.class.getName());
    }

    @Override
    public void getElements() {
        View view = getView();
        image = (ImageView) GameActivity.instance.findViewByName(view, "offerwall_image");
        text = (TextView) GameActivity.instance.findViewByName(view, "offerwall_text");
        open = (TextView) GameActivity.instance.findViewByName(view, "button_yes");
        close = (TextView) GameActivity.instance.findViewByName(view, "button_no");
    }

    @Override
    public void addListeners() {
        open.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clicks count only while hasFocus() is true. The dialog is hidden before the
                // offerwall is shown, so it does not stay behind it.
                if (hasFocus()) {
                    hide();
                    AdManager.showOfferwall();
                }
            }
        });

        close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (hasFocus()) {
                    hide();
                }
            }
        });
    }

    public static void open(int imageResourceId, String text) {
        if (AdManager.isOfferwallEnabled()) {
            checkInstance();
            instance.image.setImageResource(imageResourceId);
            instance.text.setText(text);
            instance.show();
        }
    }

    /**
     * Returns true only when it actually showed the dialog. It requires a finished tutorial, at
     * least two minutes in this session and no other visible window. A disabled offerwall turns
     * the automatic prompt off rather than just skipping this call.
     */
    public static boolean check(int imageResourceId, String text) {
        if (check) {
            if (!AdManager.isOfferwallEnabled()) {
                check = false;
            }
            else if (GameActivity.game.isTutorialFinished() && GameActivity.game.getMinutesPlayedInThisSession() >= 2 && !WindowManager.isAnyWindowVisible()) {
                // A stored value of 0 (the default passed to F.toLong) is treated as never shown,
                // so the first prompt needs no waiting period.
                long lastshown = F.toLong(GameActivity.dcm.getGameStateProperty("lastStampOfferwallDialogWasShown", ""), 0);
                long now = F.getYYYYMMDDHHSS();
                // 10*60*60 = 36000 seconds, which is ten hours. For example, a dialog last shown
                // at 08:00 can next appear at 18:00 or later.
                if (lastshown == 0 || F.getSecondsDiff(lastshown, now) >= 10*60*60) {
                    checkInstance();
                    instance.image.setImageResource(imageResourceId);
                    instance.text.setText(text);
                    instance.show();
                    // The new stamp is what the next check compares against after a restart, since
                    // the static flag is not saved.
                    GameActivity.dcm.setGameStateProperty("lastStampOfferwallDialogWasShown", now);
                    check = false;
                    return true;
                }
            }
        }
        return false;
    }
}
