/*
 * Shows a dimmed panel asking whether the user wants a sponsor's offer, with a brand logo, a
 * message between two dividers, and NOT NOW and OK buttons. onCreate reads the animation, ids,
 * user parameters, a GaltaFenSponsoredBy and a brand bitmap from the extras, then initViews
 * creates fresh views and buildLayout sizes, colours, wires and nests them using the display size.
 * onConfigurationChanged repeats both steps and resets the content view, so the sizes follow the
 * new display. A static weak reference to a publisher activity is set from outside through
 * setPublisherActivity. The scale and rotate animation cases match OfferPopupActivity, and no
 * other subclass installs an animation here.
 */
package com.galtafen.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galtafen.DisplayUtils;
import com.galtafen.model.GaltaFenSponsoredBy;
import com.galtafen.view.animations.GaltaFenAnimation;
import com.galtafen.view.animations.GaltaFenRotateAnimation;
import com.galtafen.view.animations.GaltaFenScaleAnimation;

import java.lang.ref.WeakReference;

public class SponsoredByDialogActivity  extends Activity{

    public static final String APP_ID_EXTRA = "APP_ID_EXTRA";
    public static final String CLIENT_ID_EXTRA = "CLIENT_ID_EXTRA";
    /**
     * Held weakly, so it does not keep a finished activity alive; each call replaces it.
     */
    static WeakReference<Activity> publisherActivity;
    /**
     * Colour arrays hold alpha, red, green and blue in the order Color.argb takes them;
     * backgroundColor tints the container behind the content.
     */
    private static final int[] backgroundColor = {135, 0, 0, 0};

    public static void setPublisherActivity(Activity activity){
        SponsoredByDialogActivity.publisherActivity = new WeakReference<Activity>(activity);
    }

    /**
     * buttonColor fills both buttons, and accentColor, though it holds the same values, is the
     * colour given to the panel and the container.
     */
    static final int[] buttonColor = {200, 14, 160, 255};
    static final int[] altColor = {200, 200, 240, 255};
    private static final int[] accentColor = {200, 14, 160, 255};
    private static String okLabel = "OK";
    private static String notNowLabel = "NOT NOW";
    private String customText;


    private FrameLayout root;
    private PanelLayout panel;
    private LinearLayout container;
    private ImageView logoView;
    private TextView messageView;
    private RelativeLayout buttonsLayout;
    Button notNowButton;
    Button okButton;
    private View topDivider;
    private View bottomDivider;
    private long openTime;
    private GaltaFenAnimation animation;
    String appId;
    String clientId;
    String customParams;
    String usrStat;
    String level;
    /**
     * Read from SPONSORED_BY_OBJ_EXTRA; buildLayout dereferences it whenever customText is empty.
     */
    GaltaFenSponsoredBy sponsor;



    private Bitmap brandImage;

    private static View createDivider(Context context, int horizontalPadding, int verticalPadding){
        View divider = new View(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 2);
        params.topMargin = verticalPadding;
        params.bottomMargin = verticalPadding;
        params.leftMargin = horizontalPadding;
        params.rightMargin = horizontalPadding;
        divider.setLayoutParams(params);
        divider.setBackgroundColor(Color.WHITE);

        return divider;
    }

    /**
     * Each call replaces every view with a new instance; onConfigurationChanged needs this,
     * because views still attached to the old root could not be added to a new parent.
     */
    private void initViews(Context context) {

        root = new FrameLayout(context);
        panel = new PanelLayout(context, Color.argb(accentColor[0],
                accentColor[1], accentColor[2], accentColor[3]), 4);
        container = new PanelLinearLayout(context, Color.argb(accentColor[0],
                accentColor[1], accentColor[2], accentColor[3]), 4);
        logoView       = new ImageView(context);
        messageView    = new TextView(context);
        buttonsLayout  = new RelativeLayout(context);
        notNowButton      = new Button(context);
        okButton      = new Button(context);
    }

    /**
     * initViews must run first, since every view used here is assumed non-null; the panel size and
     * centring margins follow the same 90% rule as OfferPopupActivity.
     */
    private void buildLayout(Context context) {

        Display display = getWindowManager().getDefaultDisplay();
        int width = display.getWidth();
        int height = display.getHeight();
        int dWidthOffset = (int) (width - (width * 0.9));
        int dHeightOffset = (int) ((height - (height * 0.9)));
        int lWidth = width - dWidthOffset;
        int lHeight = height - dHeightOffset;
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(lWidth, lHeight);

        params.setMargins(dWidthOffset / 2, dHeightOffset / 2, dWidthOffset / 2, dHeightOffset / 2);

        FrameLayout.LayoutParams containerParams = new FrameLayout.LayoutParams(-3, -3);
        container.setBackgroundColor(Color.argb(backgroundColor[0],
                backgroundColor[1], backgroundColor[2], backgroundColor[3]));
        container.setOrientation(LinearLayout.VERTICAL);
        // The padding is one sixteenth of each display side; a 1080 by 1920 display gives 67 px
        // left and right and 120 px top and bottom.
        container.setPadding(width / 16,
                height / 16,
                width / 16,
                height / 16);

        containerParams.width = lWidth;
        containerParams.height = lHeight;

        containerParams.setMargins(0, 0, 0, 0);


        root.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        container.setLayoutParams(containerParams);
        container.setGravity(Gravity.CENTER);
        panel.setLayoutParams(params);

        panel.addView(container);

        root.addView(panel);
        root.setBackgroundColor(0xAA000000);

        // The logo box is a third of the display width and an eighth of its height: 360 by 240 px
        // for 1080 by 1920, with the bitmap fitted inside.
        LinearLayout.LayoutParams logoLayoutParams = new LinearLayout.LayoutParams(width / 3,
                height / 8);
        logoLayoutParams.gravity = Gravity.CENTER;
        logoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        logoView.setLayoutParams(logoLayoutParams);
        logoView.setImageBitmap(brandImage);

        messageView.setTextColor(Color.WHITE);
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 19);
        messageView.setGravity(Gravity.CENTER);

        // Null or empty customText falls back to a message built from the sponsor's brand name,
        // token amount and token name.
        if(TextUtils.isEmpty(customText))
            messageView.setText(String.format("Would you like %s to sponsor you with additional %s %s", sponsor.getBrandName() , sponsor.getTokenAmount() , sponsor.getTokenName()));
        else
            messageView.setText(this.customText);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        buttonsLayout.setLayoutParams(layoutParams);

        // The buttons are one eleventh of the height and 14/40 of the width, with integer division
        // after the multiply: 174 by 378 px for 1080 by 1920.
        int buttonHeight = height / 11;
        int buttonWidth = width * 14/40;

        RelativeLayout.LayoutParams buttonLp = new RelativeLayout.LayoutParams(buttonWidth, buttonHeight);
        // The two buttons align to opposite edges of the full-width row, leaving the gap between
        // them empty.
        buttonLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        notNowButton.setLayoutParams(buttonLp);
        notNowButton.setText(notNowLabel);
        notNowButton.setTextColor(Color.WHITE);
        notNowButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);

        notNowButton.setBackgroundColor(Color.argb(buttonColor[0],
                buttonColor[1], buttonColor[2], buttonColor[3]));

        // Both listeners receive this activity; each button gets its own click and touch listener.
        notNowButton.setOnClickListener(new NotNowClickListener(this));
        notNowButton.setOnTouchListener(new NotNowTouchListener(this));


        RelativeLayout.LayoutParams okLp = new RelativeLayout.LayoutParams(buttonWidth, buttonHeight);
        okLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        okButton.setLayoutParams(okLp);
        okButton.setBackgroundColor(Color.argb(buttonColor[0],
                buttonColor[1], buttonColor[2], buttonColor[3]));
        okButton.setText(okLabel);
        okButton.setTextColor(Color.WHITE);
        okButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);


        okButton.setOnClickListener(new OkClickListener(this));
        okButton.setOnTouchListener(new OkTouchListener(this));



        int horizontalPadding = width/32;
        int verticalPadding = height/16;

        topDivider = createDivider(context, horizontalPadding, verticalPadding);
        bottomDivider = createDivider(context, horizontalPadding, verticalPadding);

        // The adding order sets the top-to-bottom order: logo, divider, message, divider, then the
        // button row.
        container.addView(logoView);
        container.addView(topDivider);
        container.addView(messageView);
        container.addView(bottomDivider);

        buttonsLayout.addView(notNowButton);
        buttonsLayout.addView(okButton);

        container.addView(buttonsLayout);

    }


    @Override
    public void onBackPressed() {
        // The close is tracked before the default back handling finishes the activity.
        DisplayUtils.trackClose(getApplicationContext(), appId, clientId);
        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rebuilding with fresh views recomputes every size from the new display dimensions.
        this.initViews(this);
        this.buildLayout(this);
        this.setContentView(root);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Window flags and the feature request are set before super.onCreate and setContentView,
        // as the feature request requires.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        super.onCreate(savedInstanceState);
        Intent intent = getIntent();


        // Extras are read and views built whenever the intent carries extras, also when restored.
        if (intent != null && intent.getExtras() != null) {

            Bundle bundle = intent.getExtras();

            animation = bundle.getParcelable("ANIMATION_EXTRA");
            appId = bundle.getString(APP_ID_EXTRA);
            clientId = bundle.getString(CLIENT_ID_EXTRA);
            customParams = bundle.getString("CUSTOM_PARAMS_EXTRA");
            usrStat = bundle.getString("USR_STAT_EXTRA");
            level = bundle.getString("LEVEL_EXTRA");
            sponsor = bundle.getParcelable("SPONSORED_BY_OBJ_EXTRA");
            brandImage = bundle.getParcelable("SPONSORED_BY_BRAND_IMG_EXTRA");


            // The views are created, then laid out; buildLayout reads sponsor and brandImage, so
            // the extras must be read first.
            this.initViews(this);
            this.buildLayout(this);

        }

        DisplayUtils.setupActivity(this);
        DisplayUtils.setupWindow(this);

        openTime = System.currentTimeMillis();

        if (animation != null) {
            if (animation instanceof GaltaFenScaleAnimation) {
                AnimationSet set = GaltaFenScaleAnimation.scaleAnimation(((GaltaFenScaleAnimation) animation).getScreenChoords());
                LayoutAnimationController controller =
                        new LayoutAnimationController(set, 0.0f);
                root.setLayoutAnimation(controller);

            } else if (animation instanceof GaltaFenRotateAnimation) {
                AnimationSet set = GaltaFenRotateAnimation.rotateAnimation(((GaltaFenRotateAnimation) animation).getScreenChoords());

                LayoutAnimationController controller =
                        new LayoutAnimationController(set, 0.0f);

                root.setLayoutAnimation(controller);
            }
        }
        // The system UI is hidden before the root becomes the content view.
        DisplayUtils.hideSystemUi();

        setContentView(root);
    }



    @Override
    protected void onPause() {
        super.onPause();
    }
}
