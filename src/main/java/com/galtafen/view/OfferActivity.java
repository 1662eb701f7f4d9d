/*
 * Shows a single offer page full screen in a WebView, with a close button layered on top for some
 * ad types. onCreate reads the URL and the ad-type ordinal that OfferDescriptionActivity.openOffer
 * puts in the Intent, builds the layout and loads the page. onPause and onResume forward to the
 * WebView's own pause and resume methods and adjust the orientation for video and mobile-content
 * ads. finish detaches and destroys the WebView, notifies the GaltaFen event listener and sets
 * RESULT_OK.
 */
package com.galtafen.view;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebSettings.LayoutAlgorithm;
import android.webkit.WebSettings.PluginState;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ImageButton;
import android.widget.ImageView.ScaleType;

import com.galtafen.DisplayUtils;
import com.galtafen.GaltaFen;
import com.galtafen.TypeImages;
import com.galtafen.model.GaltaFenAdType;
import com.galtafen.model.GaltaFenOffer;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class OfferActivity extends Activity {
	/*
	 * This activity holds the WebView that displays the offer
	 */
	
	private ImageButton closeButton;
	/**
	 * Set once in onCreate from the Intent and read again in onResume to decide whether to lock
	 * landscape; it stays null if the activity starts without an Intent.
	 */
	private GaltaFenAdType adType;
	WebView webView;

	/*
	 * Calls a no-argument WebView method by name through reflection.
	 */
	private void invokeWebView(String method) {
		// Does nothing before onCreate has made the WebView or after finish has cleared it. Each
		// reflection failure is logged under a tag built from the method name and then swallowed,
		// so a missing method or one that throws does not stop the activity.
		if (webView != null) {
			try {
				Method m = WebView.class.getMethod(method);
				m.invoke(webView);
			} catch (NoSuchMethodException e) {
				Log.e("No such method: " + method, e.toString());
				return;
			} catch (IllegalAccessException e) {
				Log.e("Illegal Access: " + method, e.toString());
				return;
			} catch (InvocationTargetException e) {
				Log.e("Invocation Target Exception: " + method, e.toString());
				return;
			}
		}
	}
	
	/**
	 * The WebView is removed from its parent before destroy so that no view still holds it, and
	 * about:blank is loaded to stop the current page first. Setting the field to null afterwards
	 * makes invokeWebView and any later teardown skip the WebView.
	 */
	@Override
	public void finish() {
		
		if (webView != null) {
			
			if (GaltaFen.verbose) {
				Log.i("OfferActivity", "freeing up the WebView");
			}
		
		//detach and release the WebView before closing
		if (webView != null) {
				ViewGroup parent = (ViewGroup)webView.getParent();
				if (parent != null) {
					parent.removeView(webView);
				}
			
			webView.clearHistory();
			webView.loadUrl("about:blank");
			webView.removeAllViews();

			webView.freeMemory();

			webView.destroy();
			webView = null;
		}
		
		if (GaltaFen.getEventListener() != null){
			GaltaFen.getEventListener().onClosePopup();
		}
		// Reports RESULT_OK with no data to whichever activity started this one for a result.
		setResult(RESULT_OK, null);
		super.finish();
		
		}
		
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Reads webView directly, so it relies on onCreate having created it.
		if (GaltaFen.verbose) {
			Log.i("OfferActivity", "webview size:  "
					+ webView.getWidth() + " /  " + webView.getHeight());
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before content is set, and setContentView only runs
		// near the end of onCreate.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE); 
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				                     WindowManager.LayoutParams.FLAG_FULLSCREEN);
		 
		Intent intent = getIntent();
		String url = null;
		if (intent != null) {
			url = intent.getStringExtra(GaltaFenOffer.URL_KEY);
			if (GaltaFen.verbose) {
				Log.i("OfferActivity", "URL: " + url);
			}
			// When the extra is absent, the default 1 maps to PURCHASE, the enum's second
			// constant; out-of-range values become AUTO_SELECT.
			adType = GaltaFenAdType.fromOrdinal(intent.getIntExtra(GaltaFenOffer.AD_TYPE_KEY, 1));
		}

		FrameLayout layout = new FrameLayout(this);
		LayoutParams frameLayoutParams = new LayoutParams(LayoutParams.FILL_PARENT,
				          LayoutParams.FILL_PARENT);
		layout.setLayoutParams(frameLayoutParams);
		// Colour 0 is fully transparent, so whatever lies behind the layout shows through.
		layout.setBackgroundColor(0);
		
		webView = new WebView(this);
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setSupportZoom(false);
		settings.setLayoutAlgorithm(LayoutAlgorithm.NORMAL);
		settings.setPluginState(PluginState.ON);
		webView.setBackgroundColor(0);
		webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);

		closeButton = new ImageButton(this);
		closeButton.setBackgroundColor(0);
		closeButton.setImageBitmap(TypeImages.closeIcon.getBitmap());
		closeButton.setScaleType(ScaleType.FIT_XY);
		// The button is a 60-unit square scaled by DisplayUtils.scale, so a scale of 2 gives 120
		// by 120 pixels, pinned to the top right corner.
		LayoutParams closeButtonParams = new LayoutParams((int)(DisplayUtils.scale * 60), (int) (DisplayUtils.scale * 60), Gravity.RIGHT | Gravity.TOP);
		closeButton.setLayoutParams(closeButtonParams);
		closeButton.setOnClickListener(new OfferCloseListener(this));
		// Hidden by default; only video and mobile-content ads make it visible just below.
		closeButton.setVisibility(View.GONE);
		
		if ((adType == GaltaFenAdType.VIDEO) || (adType == GaltaFenAdType.MOBILE_CONTENT)) {
    		if (GaltaFen.verbose) {
    			Log.i("OfferActivity", "adType.toString()" + adType.toString());
    		}
			closeButton.setVisibility(View.VISIBLE);
		}
		
		webView.setWebViewClient(new OfferWebViewClient(this));
		webView.setWebChromeClient(new OfferWebChromeClient(this));
		ViewGroup.LayoutParams webViewParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		webView.setLayoutParams(webViewParams);
		
		
		// The WebView is added before the button because a FrameLayout draws later children on
		// top, which keeps the button over the page.
		layout.addView(webView);
		layout.addView(closeButton);

		setContentView(layout);
		
		webView.loadUrl(url);
	
	}

	@Override
	protected void onPause() {
		super.onPause();
		invokeWebView("onPause");
		// Clears any landscape lock set in onResume while the activity is not in the foreground.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
	}

	@Override
	protected void onResume() {
		super.onResume();
		invokeWebView("onResume");
		
		if ((adType == GaltaFenAdType.VIDEO) || (adType == GaltaFenAdType.MOBILE_CONTENT)) {
			// Video and mobile-content ads are held in either landscape direction as the sensor
			// reports; the lock is set again on every resume because onPause clears it.
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		}
	}
}
