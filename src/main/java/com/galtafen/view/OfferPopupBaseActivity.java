package com.galtafen.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.galtafen.DisplayUtils;
import com.galtafen.GaltaFen;
import com.galtafen.model.GaltaFenOffer;

/**
 * Base of the offer description popups. It reads the offer from the intent, makes the dimmed
 * full-screen rootLayout, the bordered popupLayout in it and the white contentLayout, lets the
 * popup make its views, lay them out (buildLayout in landscape, buildCompactLayout in portrait)
 * and fill them, and adds the close button over all.
 */
public abstract class OfferPopupBaseActivity extends Activity {

	GaltaFenOffer offer;
	String appId;
	String clientId;
	FrameLayout rootLayout;
	FrameLayout popupLayout;
	LinearLayout contentLayout;
	ImageButton closeButton;
	Button installButton;
	float textSize;
	float buttonTextSize;

	abstract void createViews(Context context);

	protected abstract void buildLayout(Context context);

	protected abstract void buildCompactLayout(Context context);

	protected abstract void bindOffer();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);

		Bundle extras = getIntent().getExtras();
		offer = extras.getParcelable("OFFER_EXTRA");
		appId = extras.getString("APP_ID_EXTRA");
		clientId = extras.getString("CLIENT_ID_EXTRA");

		DisplayUtils.setupActivity(this);
		DisplayUtils.setupWindow(this);
		// sp that grow with the screen: 14 on a 320 px wide mdpi screen
		textSize = 14 * DisplayUtils.scale / DisplayUtils.density;
		buttonTextSize = 18 * DisplayUtils.scale / DisplayUtils.density;

		rootLayout = new FrameLayout(this);
		rootLayout.setBackgroundColor(0xAA000000);
		popupLayout = new PanelLayout(this, 0xFF00FFC6, 2);
		contentLayout = new LinearLayout(this);
		closeButton = new ImageButton(this);

		createViews(this);
		if (getScreenOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
			buildLayout(this);
		} else {
			buildCompactLayout(this);
		}
		popupLayout.addView(contentLayout);
		rootLayout.addView(popupLayout);
		rootLayout.addView(closeButton);
		bindOffer();
		setContentView(rootLayout);
	}

	/**
	 * Configuration.ORIENTATION_LANDSCAPE or ORIENTATION_PORTRAIT.
	 */
	int getScreenOrientation() {
		return getResources().getConfiguration().orientation;
	}

	/**
	 * Opens the offer's page.
	 */
	void launch(Context context) {
		Intent intent = new Intent(context, OfferActivity.class);
		intent.putExtra(GaltaFenOffer.URL_KEY, offer.getUrl());
		intent.putExtra(GaltaFenOffer.AD_TYPE_KEY, offer.getType().ordinal());
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	@Override
	public void finish() {
		if (GaltaFen.getEventListener() != null) {
			GaltaFen.getEventListener().onClosePopup();
		}
		super.finish();
	}
}
