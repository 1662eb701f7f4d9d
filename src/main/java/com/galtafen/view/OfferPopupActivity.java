/*
 * Shows a web page as a framed popup over a dimmed backdrop. onCreate reads the ad type, click
 * URL, animation and ids from the launching intent's extras. It builds a root frame holding a
 * panel, which wraps a container around a JavaScript-enabled WebView and a close button, sizes the
 * panel to 90% of the display and loads the URL. The animation's concrete subclass picks a layout
 * animation for the root before setContentView. onPause and onResume pause and resume the WebView
 * and drop and reapply the landscape lock for video and mobile-content types, while finish tears
 * the WebView down, notifies the GaltaFen event listener and returns RESULT_OK.
 */
package com.galtafen.view;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.galtafen.DisplayUtils;
import com.galtafen.GaltaFen;
import com.galtafen.TypeImages;
import com.galtafen.model.GaltaFenAdType;
import com.galtafen.view.animations.GaltaFenAnimation;
import com.galtafen.view.animations.GaltaFenRotateAnimation;
import com.galtafen.view.animations.GaltaFenScaleAnimation;
import com.galtafen.view.animations.GaltaFenSideSlideAnimation;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class OfferPopupActivity extends Activity {

	/*Constants*/
    public static final String APP_ID_EXTRA = "APP_ID_EXTRA";
	/**
	 * Extra keys for the ids read into appId and clientId; the same strings are declared in
	 * SponsoredByDialogActivity, so both activities accept one set of extras.
	 */
	public static final String CLIENT_ID_EXTRA = "CLIENT_ID_EXTRA";
    private FrameLayout rootLayout;
    private PanelLayout panel;
    ImageButton closeButton;
    private LinearLayout container;
    WebView webView;
    long openTime;
    /**
     * Parcelable read from ANIMATION_EXTRA; its concrete subclass decides which layout animation
     * onCreate installs, and null means none.
     */
    private GaltaFenAnimation animation;
	/**
	 * Set once in onCreate and checked again in onResume, so the landscape lock can be reapplied
	 * after onPause clears it.
	 */
	private GaltaFenAdType adType;
	private String clickUrl;

    /**
     * Passed to DisplayUtils.trackClose when the user presses back.
     */
    String appId;
    String clientId;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window flags and requestWindowFeature go before super.onCreate and setContentView;
        // Android rejects requestWindowFeature once content has been added.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

		super.onCreate(savedInstanceState);


		Intent intent = getIntent();
		FrameLayout.LayoutParams containerParams;
		// Views and fields are built from the extras, on a fresh launch and after a restore from
		// saved state alike.
		if (intent != null && intent.getExtras() != null) {


			Bundle bundle = intent.getExtras();

			// conversionType holds the ordinal of GaltaFenAdType and defaults to 1 when absent.
			adType = GaltaFenAdType.fromOrdinal(bundle.getInt("conversionType", 1));
				if (GaltaFen.verbose) Log.i("OfferActivity", "adType.toString()" + adType.toString());
			// Only VIDEO and MOBILE_CONTENT lock to sensor landscape; any other type leaves the
			// requested orientation unchanged here.
			if(adType == GaltaFenAdType.VIDEO || adType == GaltaFenAdType.MOBILE_CONTENT){
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
			}
			clickUrl = bundle.getString("clickURL");
			animation = bundle.getParcelable("ANIMATION_EXTRA");
			appId = bundle.getString(APP_ID_EXTRA);
			clientId = bundle.getString(CLIENT_ID_EXTRA);

			rootLayout = new FrameLayout(this);
			// The panel and the container get the same colour and width arguments; the container
			// is the vertical LinearLayout that holds the WebView.
			panel = new PanelLayout(this, 0xFF00FFC6, 2);
			closeButton = new ImageButton(this);
			closeButton.setOnClickListener(new CloseClickListener(this ));
			container = new PanelLinearLayout(this, 0xFF00FFC6, 2);

			webView = new WebView(this);
			WebSettings ws = webView.getSettings();
			// Scripts may run and may open windows without a user gesture; the chrome client set
			// below is attached to the same WebView.
			ws.setJavaScriptEnabled(true);
			ws.setJavaScriptCanOpenWindowsAutomatically(true);
			ws.setSupportZoom(false);
			ws.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
			// A fully transparent WebView lets the white container show through until the page
			// paints.
			webView.setBackgroundColor(0x00000000);
			ws.setPluginState(WebSettings.PluginState.ON);
			ws.setLoadWithOverviewMode(true);
			ws.setUseWideViewPort(false);
			webView.setWebViewClient(new PopupWebViewClient(this));
			webView.setWebChromeClient(new PopupWebChromeClient(this));

			Display display = getWindowManager().getDefaultDisplay();
			int width = display.getWidth();
			int height = display.getHeight();
			// Each offset is 10% of the display side, truncated to int; for a 1080 by 1920
			// display, dWidthOffset is 108 and dHeightOffset is 192, giving a 972 by 1728 panel.
			int dWidthOffset = (int) (width - (width * 0.9));
			int dHeightOffset = (int) ((height - (height * 0.9)));
			int lWidth = width - dWidthOffset;
			int lHeight = height - dHeightOffset;
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(lWidth,
					lHeight);

			// Half the offset on each side centres the panel: 54 px left and right and 96 px top
			// and bottom in the 1080 by 1920 example.
			params.setMargins(dWidthOffset / 2, dHeightOffset / 2, dWidthOffset / 2, dHeightOffset / 2);

			containerParams = new FrameLayout.LayoutParams(-3, -3);
			container.setBackgroundColor(Color.WHITE);
			container.setOrientation(LinearLayout.VERTICAL);

			// The container takes the panel's exact size with zero margins, so it fills the panel
			// completely.
			containerParams.width = lWidth;
			containerParams.height = lHeight;
			containerParams.setMargins(0, 0, 0, 0);

			LinearLayout.LayoutParams webViewParams = new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
			webView.setLayoutParams(webViewParams);
			// The margins are set after setLayoutParams but still apply, because the view keeps
			// this same params object and layout happens later.
			webViewParams.setMargins(2, 2, 2, 2);

			rootLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
			closeButton.setBackgroundColor(Color.TRANSPARENT);
			closeButton.setImageBitmap(TypeImages.closeIcon.getBitmap());

			closeButton.setScaleType(ImageView.ScaleType.FIT_XY);

			// The close button is a square 15% of the display height, pinned top-right inside the
			// panel; a 1920 px height gives 288 px.
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
					(int) (height * 0.15), (int) (height * 0.15), Gravity.TOP | Gravity.RIGHT);
			// The top margin is a quarter of the height offset and the right margin a quarter of
			// the width offset: 48 and 27 px in the 1080 by 1920 example.
			lp.setMargins(0, dHeightOffset / 4, dWidthOffset / 4, 0);
			closeButton.setLayoutParams(lp);
			container.setLayoutParams(containerParams);
			panel.setLayoutParams(params);

			container.addView(webView);
			panel.addView(container);

				// Added after the container, so the close button is drawn above the web content.
				panel.addView(closeButton);

			rootLayout.addView(panel);
			// The translucent dark root fills the screen and shows as a backdrop around the
			// smaller panel.
			rootLayout.setBackgroundColor(0xAA000000);

			webView.loadUrl(clickUrl);

		}
        // Runs whether or not the intent had extras.
        DisplayUtils.setupActivity(this);
        DisplayUtils.setupWindow(this);

        openTime = System.currentTimeMillis();

        if (animation != null) {
            if (animation instanceof GaltaFenScaleAnimation) {
                AnimationSet set = GaltaFenScaleAnimation.scaleAnimation(((GaltaFenScaleAnimation) animation).getScreenChoords());
                LayoutAnimationController controller =
                        new LayoutAnimationController(set, 0.0f);
                rootLayout.setLayoutAnimation(controller);

            } else if (animation instanceof GaltaFenRotateAnimation) {
                // The close button stays hidden while the rotation plays; RotateAnimationListener
                // is attached to the same animation and receives this activity.
                closeButton.setVisibility(ImageButton.INVISIBLE);
                AnimationSet set = GaltaFenRotateAnimation.rotateAnimation(((GaltaFenRotateAnimation) animation).getScreenChoords());

                LayoutAnimationController controller =
                        new LayoutAnimationController(set, 0.0f);

                controller.getAnimation().setAnimationListener(new RotateAnimationListener(this));

                rootLayout.setLayoutAnimation(controller);
            } else if (animation instanceof GaltaFenSideSlideAnimation) {

                AnimationSet set = GaltaFenSideSlideAnimation.slideAnimation(((GaltaFenSideSlideAnimation) animation).getScreenChoords());
                LayoutAnimationController controller =
                        new LayoutAnimationController(set, 0.0f);
                rootLayout.setLayoutAnimation(controller);

            }
        }

        // The layout animation is installed before the root becomes the content view, so it plays
        // on the first layout.
        setContentView(rootLayout);
    }



    @Override
    protected void onPause() {
        super.onPause();
        // The WebView method is looked up by name at run time; lookup and invocation failures are
        // logged under a tag built from the method name and the pause continues.
        if (webView != null) {
            // WebView.onPause is looked up reflectively
            String webViewMethod = "onPause";

			Method method;
            try {
                method = WebView.class.getMethod(webViewMethod);

				method.invoke(webView);
            } catch (NoSuchMethodException e) {
                Log.e(("No such method: " + webViewMethod), e.toString());
            } catch (IllegalAccessException e) {
                Log.e(("Illegal Access: " + webViewMethod), e.toString());
            } catch (InvocationTargetException e) {
                Log.e(("Invocation Target Exception: " + webViewMethod), e.toString());
            }
        }
		// Clears the landscape lock while paused; onResume reapplies it for the same ad types.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

	@Override
	public void finish(){
		// Teardown, the listener callback, setResult and super.finish all run only while webView
		// is non-null; once the first call nulls it, later calls do nothing.
		if (webView != null) {
			if(GaltaFen.verbose) Log.i("OfferActivity", "freeing up the WebView");
			if (webView != null) {
				// The WebView is detached from its parent before it is destroyed.
				ViewParent parent = webView.getParent();
				if (parent != null)
					((ViewGroup) parent).removeView(webView);

				webView.clearHistory();
				// Loading about:blank replaces the current page before the WebView's memory is
				// released and it is destroyed.
				webView.loadUrl("about:blank");
				webView.removeAllViews();
				webView.freeMemory();
				webView.destroy();

				// Null also makes onPause and onResume skip the WebView afterwards.
				webView = null;
			}

			if (GaltaFen.getEventListener() != null) {
				GaltaFen.getEventListener().onClosePopup();
			}

			// Reports RESULT_OK without a data intent to the launching activity.
			setResult(RESULT_OK, null);
			super.finish();
		}
	}

	@Override
	public void onBackPressed() {
		// The close is tracked before super.onBackPressed, whose default behaviour calls finish
		// and so runs the teardown above.
		DisplayUtils.trackClose(getApplicationContext(), appId, clientId);
		super.onBackPressed();
	}

	/**
	 * Resumes the WebView and reapplies the landscape lock that onPause paused and cleared.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (webView != null) {
			// Resumed directly, while onPause reaches the matching method by reflection.
			webView.onResume();
		}
		if(adType == GaltaFenAdType.VIDEO || adType == GaltaFenAdType.MOBILE_CONTENT){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		}
	}
}
