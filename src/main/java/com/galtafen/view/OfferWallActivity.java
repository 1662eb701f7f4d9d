/*
 * Hosts an offer wall in a SlidingPaneLayout with a fixed-width menu panel and a content panel
 * whose fragment changes with menu choices. onCreate reads ids and user parameters from the
 * extras, builds both panels with generated view ids, puts a HomeFragment in the menu and an
 * OffersFragment in the content. Fragments report menu-icon and menu-item clicks through
 * OfferWallCallbacks, which open the pane or swap the content and close it. offerClicked sends
 * video offers straight to OfferActivity with request code 20 and other offers to
 * OfferDescriptionActivity with code 10. A RESULT_OK for code 10 opens the offer returned in the
 * result, and one for code 20 refreshes the offers list if it is showing.
 */
package com.galtafen.view;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SlidingPaneLayout;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.galtafen.DisplayUtils;
import com.galtafen.GaltaFen;
import com.galtafen.model.GaltaFenAdType;
import com.galtafen.model.GaltaFenOffer;
import com.galtafen.view.animations.GaltaFenScaleAnimation;

public class OfferWallActivity extends FragmentActivity implements OfferWallCallbacks {

    private SlidingPaneLayout slidingPane;
    private FrameLayout menuPanel;
    private FrameLayout contentPanel;
    /**
     * Generated in onCreate and given to the panels, so fragment transactions can target the
     * panels by id.
     */
    private int menuId;
    private int contentId;
    private String appId;
    private String clientId;
    private String advertiserId;
    /**
     * customParams, usrStat and level are only forwarded to OffersFragment.newInstance.
     */
    private String customParams;
    private String usrStat;
    private String level;

    /**
     * Cached so that repeated menu choices reuse one fragment each; support, terms and privacy are
     * created on first selection.
     */
    private HomeFragment homeFragment;
    private SupportFragment supportFragment;
    private OffersFragment offersFragment;
    private TermsFragment termsFragment;
    private PrivacyFragment privacyFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Extras are read on a fresh launch and on recreation alike.
        if (intent != null && intent.getExtras() != null) {
            Bundle bundle = intent.getExtras();
            appId = bundle.getString("APP_ID_EXTRA");
            clientId = bundle.getString("CLIENT_ID_EXTRA");
            advertiserId = bundle.getString("ADVERTISER_ID_EXTRA");
            customParams = bundle.getString("CUSTOM_PARAMS_EXTRA");
            usrStat = bundle.getString("USR_STAT_EXTRA");
            level = bundle.getString("LEVEL_EXTRA");
        }
        // Allowed after super.onCreate because the content view is only set further down.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        DisplayUtils.setupActivity(this);
        DisplayUtils.setupWindow(this);

        slidingPane = new SlidingPaneLayout(this);
        FrameLayout.LayoutParams paneParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);

        slidingPane.setLayoutParams(paneParams);
        setContentView(slidingPane);

        // The panels are built in code with no layout file, so their ids are generated at run
        // time.
        contentId = DisplayUtils.generateViewId();
        menuId = DisplayUtils.generateViewId();


        menuPanel = new FrameLayout(this);
        // The menu is 180 dp wide converted with DisplayUtils.density; a density of 2.0 gives 360
        // px.
        SlidingPaneLayout.LayoutParams menuParams = new SlidingPaneLayout.LayoutParams((int) (180 * DisplayUtils.density),
                SlidingPaneLayout.LayoutParams.MATCH_PARENT);
        menuPanel.setBackgroundColor(Color.parseColor("#CCCCCC"));
        menuPanel.setLayoutParams(menuParams);
        menuPanel.setId(menuId);

        contentPanel = new FrameLayout(this);
        SlidingPaneLayout.LayoutParams contentParams = new SlidingPaneLayout.LayoutParams(SlidingPaneLayout.LayoutParams.WRAP_CONTENT,
                SlidingPaneLayout.LayoutParams.MATCH_PARENT);
        contentPanel.setBackgroundColor(Color.parseColor("#FFFFFF"));
        contentPanel.setLayoutParams(contentParams);
        contentPanel.setId(contentId);

        // SlidingPaneLayout treats its first child as the pane uncovered by openPane and the
        // second as the content sliding over it, so the adding order matters.
        slidingPane.addView(menuPanel);
        slidingPane.addView(contentPanel);
        slidingPane.setPanelSlideListener(new SlidingPanelListener(this));


        // Both fields are null on entry to a fresh onCreate, so both fragments are created here.
        if (homeFragment == null) homeFragment = new HomeFragment();
        if (offersFragment == null) offersFragment = OffersFragment.newInstance(appId, clientId,
                advertiserId, customParams, usrStat, level);


        getSupportFragmentManager().beginTransaction().replace(menuPanel.getId(),
                new HomeFragment()).commit();
        // The content panel starts on the offers list; each commit is queued and runs after
        // onCreate returns.
        getSupportFragmentManager().beginTransaction().replace(contentPanel.getId(),
                offersFragment).commit();

    }

    @Override
    public void onPause() {
        if (GaltaFen.verbose) Log.i("OfferWallActivity", " super.onPause();");
        super.onPause();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Launches the offer with request code 20. conversionType carries the enum ordinal, so
     * reordering GaltaFenAdType changes the value sent.
     */
    private void openOffer(GaltaFenOffer offer) {
        Intent intent = new Intent(this, OfferActivity.class);
        if (GaltaFen.verbose) Log.i("OfferWallActivity", " openOffer");

        intent.putExtra("clickURL", offer.getUrl());
        intent.putExtra("conversionType", offer.getType().ordinal());

        startActivityForResult(intent, 20);
    }

    /**
     * touchPoints is read only for non-video offers: it is logged and passed to the scale
     * animation as screen coordinates.
     */
    public void offerClicked(GaltaFenOffer offer, int[] touchPoints) {
        if (offer.getType() == GaltaFenAdType.VIDEO) {
            openOffer(offer);
        } else {
            if (GaltaFen.verbose)
                Log.i("OfferWallActivity", " touch point: (" + touchPoints[0] + "," + touchPoints[1] + ")");
            Intent intent = new Intent(this, OfferDescriptionActivity.class);
            intent.putExtra("OFFER_EXTRA", offer);
            intent.putExtra("ANIMATION_EXTRA", new GaltaFenScaleAnimation(touchPoints));
            // The request code also travels as an extra and matches the code passed to
            // startActivityForResult.
            intent.putExtra("REQUEST_CODE_EXTRA", 10);
            startActivityForResult(intent, 10);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Full path for a non-video offer: code 10 returns RESULT_OK with the offer under
        // OFFER_EXTRA, openOffer then launches it with code 20, and a RESULT_OK for that triggers
        // the refresh below.
        if (requestCode == 10 && resultCode == RESULT_OK) {
            if (GaltaFen.verbose)
                Log.i("OfferWallActivity", " OFFER_DECRIPTION_REQUEST_CODE");

            GaltaFenOffer offer = data.getExtras().getParcelable("OFFER_EXTRA");
            openOffer(offer);
        } else if (requestCode == 20 && resultCode == RESULT_OK) {
            if (GaltaFen.verbose) Log.i("OfferWallActivity", " OPEN_OFFER_REQUEST_CODE");
            // The refresh runs only while the offers fragment is visible; otherwise the result is
            // ignored.
            if (offersFragment != null && offersFragment.isVisible()) {
                if (GaltaFen.verbose) Log.i("OfferWallActivity", " refreshing offers");
                offersFragment.refreshOffers();
            }
        }
    }

    @Override
    public void onClickedMenuIcon() {
        slidingPane.openPane();
    }

    @Override
    public void onClickedMenuItem(String itemName) {
        if (GaltaFen.verbose) Log.i("OfferWallActivity", "itemName: " + itemName);

        // Names match case-insensitively, so "offers" selects the same fragment as "OFFERS"; an
        // unknown name changes nothing but still closes the pane.
        if (itemName.equalsIgnoreCase("OFFERS")) {
            // offersFragment is always non-null here because onCreate creates it.
            getSupportFragmentManager().beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).replace(contentPanel.getId(), offersFragment).commit();
        } else if (itemName.equalsIgnoreCase("SUPPORT")) {
            if (supportFragment == null) {
                // Created on first selection with the current app and client ids, then reused.
                supportFragment = SupportFragment.newInstance(appId, clientId);
            }

            getSupportFragmentManager().beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).replace(contentPanel.getId(), supportFragment).commit();

        } else if (itemName.equalsIgnoreCase("TERMS")) {
            if (termsFragment == null) {
                termsFragment = TermsFragment.newInstance();
            }

            getSupportFragmentManager().beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).replace(contentPanel.getId(), termsFragment).commit();

        } else if (itemName.equalsIgnoreCase("PRIVACY")) {
            if (privacyFragment == null) {
                privacyFragment = PrivacyFragment.newInstance();
            }

            getSupportFragmentManager().beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).replace(contentPanel.getId(), privacyFragment).commit();

        }

        // Closes the pane after every item, matched or not.
        slidingPane.closePane();

    }


}
