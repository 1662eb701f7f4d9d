/*
 * Walks the SDK's public calls in order through one SdkHost, printing each listener callback and
 * the texts of each screen the SDK starts. After each call that answers through a listener, print
 * waits for at least one recorded event and then clears the list, so each printed line holds only
 * the callbacks of the call before it. Screens are taken with nextActivity in the order the SDK
 * starts them, and clicks on their buttons lead to the next screen. The server is stopped in
 * finally, so a failed step does not leave it running.
 */
package com.galtafen;

import android.app.Activity;
import android.view.View;
import android.widget.ImageButton;

import com.galtafen.model.GaltaFenAdType;
import com.galtafen.view.OfferDescriptionActivity;
import com.galtafen.view.OfferIncentiveAppDescrptionPopupActivity;
import com.galtafen.view.OfferNonIncentiveAppDescrptionPopupActivity;
import com.galtafen.view.OfferPopupActivity;
import com.galtafen.view.OfferWallActivity;
import com.galtafen.view.SponsoredByDialogActivity;

import galtafenserver.GaltaFenServer;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The SDK's example, run by `mvn -q test -Dtest=GaltaFenExample`: an app calls init, the counts,
 * sponsored-by and points, and opens the offer wall and both popups, against the ad-server
 * stand-in with the settings in stubs/galtafenserver/, and prints what came back.
 */
@RunWith(RobolectricTestRunner.class)
public class GaltaFenExample {
	private static final String APP_ID = "demo-app";
	private static final String CLIENT_ID = "player-1";
	/**
	 * Set at the start of run; print and every step use the same activity, listener and server.
	 */
	private SdkHost app;

	/**
	 * Call only after an SDK call that reports through app. If no callback arrives, waitForEvents
	 * fails after its 10-second limit, and the clear keeps the next print from repeating these
	 * events.
	 */
	private void print(String what) throws Exception {
		app.waitForEvents(1);
		System.out.println(what + ": " + app.events);
		app.events.clear();
	}

	/**
	 * Joins the non-empty texts of every TextView in the window, depth first, with " | " between
	 * them; two views reading A and B give "A | B".
	 */
	private static String texts(Activity activity) {
		StringBuilder texts = new StringBuilder();
		collect(activity.getWindow().getDecorView(), texts);
		return texts.toString();
	}

	private static void collect(View view, StringBuilder texts) {
		if (view instanceof android.widget.TextView && ((android.widget.TextView) view).getText().length() > 0) {
			// The separator goes in only once something has been appended, so there is no leading
			// " | "; line breaks become spaces so each screen prints on one line.
			texts.append(texts.length() > 0 ? " | " : "").append(((android.widget.TextView) view).getText().toString().replace('\n', ' '));
		}
		if (view instanceof android.view.ViewGroup) {
			// Children are visited in index order, so texts come out in the order of the view
			// tree; buttons are TextViews and their labels are included too.
			for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) collect(((android.view.ViewGroup) view).getChildAt(i), texts);
		}
	}

	@Test
	public void run() throws Exception {
		// The SdkHost constructor resets the SDK's static state and starts the server with the
		// settings read from this file.
		app = new SdkHost(GaltaFenServer.loadSettings(new File("stubs/galtafenserver/galtafenserver.properties")));
		try {
			System.out.println("GaltaFen " + GaltaFen.getVersion());
			GaltaFen.init(app.activity, app);
			print("init");

			GaltaFen.countOffers(app.activity, APP_ID, CLIENT_ID, null, app);
			print("countOffers");
			GaltaFen.countPopups(app.activity, APP_ID, app);
			print("countPopups");

			// The listener receives the sponsored-by result before the dialog is taken as the next
			// started activity.
			GaltaFen.getSponsoredBy(app.activity, APP_ID, CLIENT_ID, app, true);
			print("getSponsoredBy");
			SponsoredByDialogActivity dialog = app.nextActivity(SponsoredByDialogActivity.class);
			System.out.println("sponsored-by dialog: " + texts(dialog));
			SdkHost.findText(dialog.getWindow().getDecorView(), "OK").performClick();
			// Clicking OK starts an OfferPopupActivity, and the clickURL extra of its intent is
			// printed.
			System.out.println("its OK opens: " + app.nextActivity(OfferPopupActivity.class).getIntent().getStringExtra("clickURL"));

			// showOffers takes no listener, so there is nothing to print; the wall loads its
			// offers asynchronously, and waitFor runs the main looper until the first title is
			// shown.
			GaltaFen.showOffers(app.activity, APP_ID, CLIENT_ID);
			final OfferWallActivity wall = app.nextActivity(OfferWallActivity.class);
			SdkHost.waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return SdkHost.findText(wall.getWindow().getDecorView(), "Harbour Builder") != null;
				}
			});
			System.out.println("offer wall: " + texts(wall));
			((View) SdkHost.findText(wall.getWindow().getDecorView(), "Sign up").getParent()).performClick();
			OfferDescriptionActivity description = app.nextActivity(OfferDescriptionActivity.class);
			System.out.println("offer description: " + texts(description));
			// findText matches by prefix, so "EARN" also finds a longer button label that starts
			// with it.
			SdkHost.findText(description.getWindow().getDecorView(), "EARN").performClick();
			String offerPage = app.nextActivity(com.galtafen.view.OfferActivity.class).getIntent().getStringExtra("clickURL");
			System.out.println("offer page: " + offerPage);
			// the player completes the offer on its page
			InputStream page = new URL(offerPage).openStream();
			page.close();

			// The points come back only if this secret matches the app's secret in the settings
			// file; otherwise an error is printed.
			GaltaFen.getPoints(app.activity, APP_ID, CLIENT_ID, "demo-secret", app);
			print("getPoints");

			GaltaFen.showPopup(app.activity, APP_ID, CLIENT_ID, GaltaFenAdType.APP_INSTALL);
			OfferIncentiveAppDescrptionPopupActivity incentive = app.nextActivity(OfferIncentiveAppDescrptionPopupActivity.class);
			System.out.println("incentivised popup: " + texts(incentive));
			// The first ImageButton in the popup is clicked to close it; the close reaches the
			// listener, which is why print follows.
			SdkHost.find(incentive.getWindow().getDecorView(), ImageButton.class).performClick();
			print("closing it");

			GaltaFen.showNonIncentivisedPopup(app.activity, APP_ID, CLIENT_ID);
			OfferNonIncentiveAppDescrptionPopupActivity other = app.nextActivity(OfferNonIncentiveAppDescrptionPopupActivity.class);
			System.out.println("non-incentivised popup: " + texts(other));
			SdkHost.find(other.getWindow().getDecorView(), ImageButton.class).performClick();
			print("closing it");
		} finally {
			app.server.stop();
		}
	}
}
