/*
 * Shows one promotional app from SparkSocAppManager.getOffer() as a large banner with download and
 * cancel buttons. The banner and download button open the store page with the PROMO referrer, and
 * cancel hides the window. check() decides when to show it from the user level, the session time
 * and stored counters. The offer sits in the static APP, show() does nothing without it, and
 * hide() clears both it and the instance.
 */
package gui;

import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import common.F;

import engine.GameActivity;

import managers.DataCollectionManager;
import managers.ResourceManager;
import managers.SparkSocAppManager;
import managers.SparkSocAppManager.ReferrerSource;
import managers.SparkSocAppManager.SparkSocApp;
import managers.WindowManager;

public class SparkSocPromo  extends Window {
    
    private static SparkSocPromo instance = null;
    /**
     * The offer on display, set by check() just before show() and cleared by hide(); download()
     * and show() test it for null.
     */
    private static SparkSocApp APP = null;
    private static boolean check = true;
    
    private ImageView image;
    private TextView download;
    private TextView cancel;
    
    private SparkSocPromo() {
        super(GameActivity.getLayoutResourceID("sparksoc_promo"));
    }
    
    @Override
    public void show() {
        // Skips showing when no offer was loaded, so the banner never appears empty.
        if (APP != null) {
            super.show();
        }
    }
    
    @Override
    public void hide() {
        super.hide();
        APP = null;
        instance = null;
    }
    
    public static void checkInstance() {
        if (instance == null) {
            instance = new SparkSocPromo();
            instance.inflate();
        }
    }
    
    public static boolean isOpen() {
        return (instance != null && WindowManager.isVisible(SparkSocPromo.class.getName()));
    }
    
    @Override
    public void getElements() {
        View view = getView();

        download = (TextView) GameActivity.instance.findViewByName(view, "button_ok");
        cancel = (TextView) GameActivity.instance.findViewByName(view, "button_cancel");
        image = (ImageView) GameActivity.instance.findViewByName(view, "image");
    }
    
    public void download() {
         // Opens the store without closing the window, so the promo stays up until cancel is
         // pressed.
         if (APP != null) {
             APP.openInAppStore(ReferrerSource.PROMO);
         }
    }
    
    @Override
    public void addListeners() {
        // Banner
        image.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (hasFocus()) {
                    download();
                }
            }
        });
        
        // Download
        download.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (hasFocus()) {
                    download();
                }
            }
        });
        
        // Cancel
        cancel.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (hasFocus()) {
                    hide();
                }
            }
        });
    }
    
    /**
     * Requires the flag, no visible window, a user level above 10 and at least 4 minutes this
     * session. It then waits more than 2, 9 and 11 days after the first, second and later
     * showings. For example, with timesShown 1 and a last showing 3 days ago, 259200 is greater
     * than 172800, so it goes ahead.
     */
    public static boolean check() {
        if (check &&
                !WindowManager.isAnyWindowVisible() &&
                GameActivity.game.getUserLevel() > 10 &&
                GameActivity.game.getMinutesPlayedInThisSession() >= 4) {
            
            DataCollectionManager dcm = GameActivity.dcm;
            
            long now = F.getYYYYMMDDHHSS();
            long lastTimeShown = F.toLong(dcm.getGameStateProperty("offerShownStamp", "0"),0);
            int timesShown = F.toInt(dcm.getGameStateProperty("offerShownTimes", "0"),0);
            
            if (timesShown == 0 ||
                    (timesShown == 1 && F.getSecondsDiff(lastTimeShown, now) > 172800) ||   // 2 days
                    (timesShown == 2 && F.getSecondsDiff(lastTimeShown, now) > 777600) ||   // 9 days
                    (timesShown > 2 && F.getSecondsDiff(lastTimeShown, now) > 950400)) {    // 11 days
            
                // The window is inflated before the offer is fetched. If getOffer() returns null,
                // the built instance stays unshown, yet the flag is still cleared and true
                // returned.
                checkInstance();
                
                APP = SparkSocAppManager.getOffer();
                if (APP != null) {
                    ResourceManager.loadBitmap(APP.getLargeImageUrl(), instance.image);
                    
                    // Unlike the games list, the count only ever goes up here; it never resets
                    // when the offer changes.
                    dcm.setGameStateProperty("offerShownTimes", timesShown + 1);
                    dcm.setGameStateProperty("offerShownStamp", now);
                    
                    GameActivity.trackWindowEvent("SparkSoc Promo");
                    instance.show();
                }
                
                check = false;
                return true;
            }
        }
        return false;
    }
}
