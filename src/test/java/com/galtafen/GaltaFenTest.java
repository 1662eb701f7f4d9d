/*
 * Each test builds a fresh SdkHost from settings(...), which resets the SDK's static state and
 * starts the server, and tearDown stops that server, so every test assigns host first. A test
 * calls the static GaltaFen methods and then either waits for host's recorded events, whose list
 * is compared whole as strings such as "count 3" or "error API_ERROR_NO_OFFERS", or takes the next
 * started activity and finds its views by text prefix. Because events build up over a test, each
 * waitForEvents(n) counts all events so far, not only those of the last call.
 */
package com.galtafen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.Parcel;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;

import com.galtafen.model.GaltaFenAdType;
import com.galtafen.model.GaltaFenOffer;
import com.galtafen.model.GaltaFenSponsoredBy;
import com.galtafen.model.RequestGuard;
import com.galtafen.view.OfferActivity;
import com.galtafen.view.OfferDescriptionActivity;
import com.galtafen.view.OfferIncentiveAppDescrptionPopupActivity;
import com.galtafen.view.OfferNonIncentiveAppDescrptionPopupActivity;
import com.galtafen.view.OfferPopupActivity;
import com.galtafen.view.OfferWallActivity;
import com.galtafen.view.PrivacyFragment;
import com.galtafen.view.SponsoredByDialogActivity;
import com.galtafen.view.SupportFragment;
import com.galtafen.view.TermsFragment;

import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.Properties;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * The SDK's public calls and screens against the ad-server stand-in, and the rules they rest on:
 * an empty app id, no network, no server, no offers, one points request at a time.
 */
@RunWith(RobolectricTestRunner.class)
public class GaltaFenTest {
	/**
	 * Assigned by each test before any SDK call; tearDown stops its server.
	 */
	private SdkHost host;

	/**
	 * An app with its secret key and currency; withOffers adds three offers for the wall and the
	 * incentivised popups (an app install, a video, a sponsoring registration) and one app install
	 * for the non-incentivised popup.
	 */
	private static Properties settings(boolean withOffers) {
		Properties settings = new Properties();
		// app-1 is the only app configured, with secret key-1; getPoints with any other key
		// reports API_ERROR_INVALID_APP, as the points test checks.
		settings.setProperty("app.app-1.secret", "key-1");
		// Singular and plural currency names; the screens show the plural under the credits, e.g.
		// "50\ngems" for offer 1.
		settings.setProperty("app.app-1.currency", "gem,gems");
		// Overrides the EARN label, which initLoadsTheConfig reads back through Localisations and
		// the description screen shows on its button.
		settings.setProperty("text.EARN", "EARN GEMS");
		if (withOffers) {
			// Each row is id, type, title, credits and becomes offer.<id>.type, .title and
			// .credits; row 1 gives offer.1.type=APP_INSTALL, offer.1.title=Harbour Builder and
			// offer.1.credits=50.
			String[][] offers = {{"1", "APP_INSTALL", "Harbour Builder", "50"}, {"2", "VIDEO", "Trailer", "5"},
					{"3", "REGISTRATION", "Sign up to Cloudberry", "20"}, {"4", "APP_INSTALL", "Railway Tycoon", "0"}};
			for (String[] offer : offers) {
				settings.setProperty("offer." + offer[0] + ".type", offer[1]);
				settings.setProperty("offer." + offer[0] + ".title", offer[2]);
				settings.setProperty("offer." + offer[0] + ".credits", offer[3]);
			}
			// Offer 3 is marked as the sponsoring offer with brand Cloudberry; getSponsoredBy
			// returns it with 20 gems.
			settings.setProperty("offer.3.brandName", "Cloudberry");
			settings.setProperty("offer.3.sponsor", "true");
			// Offer 4 is non-incentive: it is missing from the wall and is the one shown by
			// showNonIncentivisedPopup.
			settings.setProperty("offer.4.incentive", "false");
		}
		return settings;
	}

	@After
	public void tearDown() {
		host.server.stop();
	}

	/**
	 * Waits for one event, which is either initialised or an error, so a test can compare the list
	 * right after.
	 */
	private void init() throws Exception {
		GaltaFen.init(host.activity, host);
		host.waitForEvents(1);
	}

	private static View decor(Activity activity) {
		return activity.getWindow().getDecorView();
	}

	@Test
	public void initLoadsTheConfig() throws Exception {
		host = new SdkHost(settings(true));
		init();
		// A successful init records exactly one event and sets the static flag.
		assertEquals("[initialised]", host.events.toString());
		assertTrue(GaltaFen.initialized);
		assertEquals("EARN GEMS", Localisations.get("EARN", null));
	}

	@Test
	@Config(qualifiers = "land")
	public void popupsShowTheirOffersAndTellTheirClose() throws Exception {
		host = new SdkHost(settings(true));
		init();

		// incentivised: the app install in its description popup, whose button opens the offer
		GaltaFen.showPopup(host.activity, "app-1", "client-1");
		// With no type given, showPopup shows the app install, offer 1, in its description popup.
		OfferIncentiveAppDescrptionPopupActivity incentive = host.nextActivity(OfferIncentiveAppDescrptionPopupActivity.class);
		assertNotNull(SdkHost.findText(decor(incentive), "Harbour Builder"));
		assertNotNull(SdkHost.findText(decor(incentive), "50\ngems"));
		SdkHost.findText(decor(incentive), "INSTALL").performClick();
		// The click URL carries the offer id and both ids; leaving the popup through INSTALL
		// already counts as a close.
		assertTrue(host.nextActivity(OfferActivity.class).getIntent().getStringExtra("clickURL").contains("/click/1?appId=app-1&clientId=client-1"));
		assertEquals("[initialised, closed]", host.events.toString());

		// incentivised video: the offer's page in the web popup; its close button is tracked
		GaltaFen.showPopup(host.activity, "app-1", "client-1", GaltaFenAdType.VIDEO);
		OfferPopupActivity web = host.nextActivity(OfferPopupActivity.class);
		assertTrue(web.getIntent().getStringExtra("clickURL").contains("/click/2?"));
		// The first ImageButton of the web popup is its close button.
		SdkHost.find(decor(web), ImageButton.class).performClick();
		// The close is sent to the server on another thread, so the main looper is run until the
		// server has one close recorded as app/client.
		SdkHost.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return host.server.getCloses().size() == 1;
			}
		});
		assertEquals("[app-1/client-1]", host.server.getCloses().toString());
		assertEquals("[initialised, closed, closed]", host.events.toString());

		// non-incentivised: the other app install
		GaltaFen.showNonIncentivisedPopup(host.activity, "app-1", "client-1");
		OfferNonIncentiveAppDescrptionPopupActivity other = host.nextActivity(OfferNonIncentiveAppDescrptionPopupActivity.class);
		assertNotNull(SdkHost.findText(decor(other), "Railway Tycoon"));
		SdkHost.find(decor(other), ImageButton.class).performClick();
		// This close is recorded without waiting on the looper, so the list is compared right
		// after the click.
		assertEquals("[initialised, closed, closed, closed]", host.events.toString());
	}

	@Test
	public void offerWallShowsOffersTheirDescriptionAndPages() throws Exception {
		host = new SdkHost(settings(true));
		// The wall is opened without init; the event listener is set directly.
		GaltaFen.setEventListener(host);
		GaltaFen.showOffers(host.activity, "app-1", "client-1");
		final OfferWallActivity wall = host.nextActivity(OfferWallActivity.class);
		SdkHost.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return SdkHost.findText(decor(wall), "Harbour Builder") != null;
			}
		});
		assertNotNull(SdkHost.findText(decor(wall), "Trailer"));
		// Only incentivised offers appear on the wall, so offer 4 is absent.
		assertNull(SdkHost.findText(decor(wall), "Railway Tycoon"));

		((View) SdkHost.findText(decor(wall), "Sign up to Cloudberry").getParent()).performClick();
		// The row holding the title, the parent of the text view, opens the offer's description
		// with 20 gems.
		OfferDescriptionActivity description = host.nextActivity(OfferDescriptionActivity.class);
		assertNotNull(SdkHost.findText(decor(description), "20\ngems"));
		SdkHost.findText(decor(description), "EARN GEMS").performClick();
		// The button's label comes from text.EARN in the settings.
		assertTrue(host.nextActivity(OfferActivity.class).getIntent().getStringExtra("clickURL").contains("/click/3?"));

		String[] pages = {"SUPPORT", "TERMS", "PRIVACY"};
		Class<?>[] fragments = {SupportFragment.class, TermsFragment.class, PrivacyFragment.class};
		for (int i = 0; i < pages.length; i++) {
			SdkHost.findText(decor(wall), pages[i]).performClick();
			// The main looper is idled so the fragment transaction started by the click runs
			// before the fragments are read.
			shadowOf(Looper.getMainLooper()).idle();
			// The page shown is taken from index 1 of the wall's fragments; its WebView must have
			// loaded a URL containing the page's name in lower case, e.g. "/terms".
			Fragment shown = wall.getSupportFragmentManager().getFragments().get(1);
			assertEquals(fragments[i], shown.getClass());
			assertTrue(shadowOf((WebView) shown.getView()).getLastLoadedUrl().contains("/" + pages[i].toLowerCase()));
		}
	}

	/**
	 * The screens are built again from their intents when the system recreates them with saved
	 * state; the popup's page runs again when the popup comes back from a pause.
	 */
	@Test
	public void screensAreBuiltAgainWhenRecreated() throws Exception {
		host = new SdkHost(settings(true));
		// The popup is built straight from an intent without any SDK call.
		ActivityController<OfferPopupActivity> popup = Robolectric.buildActivity(OfferPopupActivity.class,
				new Intent().putExtra("clickURL", "http://localhost/click/2").putExtra("conversionType", 5)).setup();
		WebView page = SdkHost.find(decor(popup.get()), WebView.class);
		// Pausing and resuming must pass the resume on to the page's WebView.
		popup.pause().resume();
		assertTrue(shadowOf(page).wasOnResumeCalled());
		// Recreating the activity must build its WebView again from the intent.
		assertNotNull(SdkHost.find(decor(popup.recreate().get()), WebView.class));

		GaltaFenOffer offer = new GaltaFenOffer(new JSONObject("{\"title\":\"Sign up\",\"credits\":20,\"conversionType\":3}"), "gem", "gems", null);
		Intent description = new Intent().putExtra("OFFER_EXTRA", offer);
		// The description is rebuilt from the parcelled offer after recreation and shows its
		// credits with the plural name.
		assertNotNull(SdkHost.findText(decor(Robolectric.buildActivity(OfferDescriptionActivity.class, description).setup().recreate().get()), "20\ngems"));
		Intent dialog = new Intent().putExtra("SPONSORED_BY_OBJ_EXTRA",
				new GaltaFenSponsoredBy(null, "http://localhost/click/3", "gems", "Cloudberry", 20, GaltaFenAdType.REGISTRATION));
		assertNotNull(SdkHost.findText(decor(Robolectric.buildActivity(SponsoredByDialogActivity.class, dialog).setup().recreate().get()), "Would you like Cloudberry"));

		GaltaFen.setEventListener(host);
		GaltaFen.showOffers(host.activity, "app-1", "client-1");
		// The wall is rebuilt from the intent the SDK started it with, and its offers must load
		// again after recreation.
		final OfferWallActivity wall = Robolectric.buildActivity(OfferWallActivity.class,
				host.nextActivity(OfferWallActivity.class).getIntent()).setup().recreate().get();
		SdkHost.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return SdkHost.findText(decor(wall), "Harbour Builder") != null;
			}
		});
	}

	/**
	 * An offer whose type is missing is read whole and can be handed to a screen.
	 */
	@Test
	public void anOfferWithoutItsTypeIsReadWhole() throws Exception {
		host = new SdkHost(settings(false));
		GaltaFenOffer offer = new GaltaFenOffer(new JSONObject("{\"title\":\"Quiz\",\"brandName\":\"Cloudberry\"}"), "gem", "gems", null);
		Parcel parcel = Parcel.obtain();
		offer.writeToParcel(parcel, 0);
		// The position is reset to the start so the reading side reads what was just written.
		parcel.setDataPosition(0);
		GaltaFenOffer read = (GaltaFenOffer) GaltaFenOffer.CREATOR.createFromParcel(parcel);
		assertEquals("Cloudberry", read.getBrandName());
		// A missing type reads back as AUTO_SELECT, and the other fields are read after it.
		assertEquals(GaltaFenAdType.AUTO_SELECT, read.getType());
	}

	@Test
	public void countsOffersAndPopups() throws Exception {
		host = new SdkHost(settings(true));
		// Each count call answers through host, so each wait counts one more event than the last.
		GaltaFen.countOffers(host.activity, "app-1", host);
		host.waitForEvents(1);
		GaltaFen.countPopups(host.activity, "app-1", host);
		host.waitForEvents(2);
		GaltaFen.countPopups(host.activity, GaltaFenAdType.VIDEO, "app-1", null, null, host);
		host.waitForEvents(3);
		// With four offers configured, the offer count is 3, the popup count 2 and the popup count
		// for VIDEO 1.
		assertEquals("[count 3, count 2, count 1]", host.events.toString());
	}

	@Test
	public void pointsComeFromConvertedOffersOneRequestAtATime() throws Exception {
		host = new SdkHost(settings(true));
		init();
		// the client completes the app install: its page is opened
		String server = host.activity.getString(host.activity.getResources().getIdentifier("galtafen_server", "string", host.activity.getPackageName()));
		// Opening offer 1's click page converts it, which later gives its 50 credits as points.
		InputStream page = new URL(server + "click/1?appId=app-1&clientId=client-1").openStream();
		page.close();

		GaltaFen.getPoints(host.activity, "app-1", "client-1", "key-1", host);
		// The second request is made while the first is still running, so it is refused at once
		// with API_ERRROR_ALREADY_RUNNING, which lands before the first request's points.
		GaltaFen.getPoints(host.activity, "app-1", "client-1", "key-1", host);
		host.waitForEvents(3);
		assertEquals("[initialised, error API_ERRROR_ALREADY_RUNNING, points 50.0]", host.events.toString());
		// The guard is cleared once the request finishes, so a later getPoints can run.
		assertFalse(RequestGuard.running);
		GaltaFen.getPoints(host.activity, "app-1", "client-1", "wrong key", host);
		host.waitForEvents(4);
		// A wrong secret is reported as an invalid app.
		assertEquals("error API_ERROR_INVALID_APP", host.events.get(3));
	}

	@Test
	public void sponsoredByReachesTheListenerAndItsDialogOpensTheOffer() throws Exception {
		host = new SdkHost(settings(true));
		// The result reaches host before the dialog opens, and host keeps the sponsored-by object
		// for the checks below.
		GaltaFen.getSponsoredBy(host.activity, "app-1", "client-1", host, true);
		host.waitForEvents(1);
		assertEquals("[sponsored by Cloudberry]", host.events.toString());
		assertEquals(20, host.sponsoredBy.getTokenAmount(), 0);
		assertEquals("gems", host.sponsoredBy.getTokenName());

		SponsoredByDialogActivity dialog = host.nextActivity(SponsoredByDialogActivity.class);
		assertNotNull(dialog.getIntent().getParcelableExtra("SPONSORED_BY_BRAND_IMG_EXTRA"));
		// The dialog shows the amount as a double, 20.0, with the plural currency name.
		assertNotNull(SdkHost.findText(decor(dialog), "Would you like Cloudberry to sponsor you with additional 20.0 gems"));
		SdkHost.findText(decor(dialog), "OK").performClick();
		// OK opens the sponsoring offer, offer 3, in the web popup.
		assertTrue(host.nextActivity(OfferPopupActivity.class).getIntent().getStringExtra("clickURL").contains("/click/3?"));
	}

	@Test
	public void anEmptyAppIdIsRefused() throws Exception {
		host = new SdkHost(settings(true));
		GaltaFen.setEventListener(host);
		// Each of the five calls with an empty app id reports API_ERROR_INVALID_APP at once, with
		// no looper run.
		GaltaFen.showPopup(host.activity, "");
		GaltaFen.showOffers(host.activity, "");
		GaltaFen.countOffers(host.activity, "", host);
		GaltaFen.getSponsoredBy(host.activity, "", host, false);
		GaltaFen.getPoints(host.activity, "", "key-1", host);
		String[] refused = new String[5];
		Arrays.fill(refused, "error API_ERROR_INVALID_APP");
		assertEquals(Arrays.asList(refused), host.events);
		assertFalse(RequestGuard.running);
		// None of the refused calls may start a screen or leave the points guard set.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void offlineCallsReportNoConnection() throws Exception {
		host = new SdkHost(settings(true));
		// With no active network, each of the four calls reports API_ERROR_NO_INTERNET_CONNECTION
		// at once, and init does not set the flag.
		shadowOf((ConnectivityManager) host.activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		GaltaFen.init(host.activity, host);
		GaltaFen.showOffers(host.activity, "app-1");
		GaltaFen.countOffers(host.activity, "app-1", host);
		GaltaFen.getPoints(host.activity, "app-1", "key-1", host);
		String[] refused = new String[4];
		Arrays.fill(refused, "error API_ERROR_NO_INTERNET_CONNECTION");
		assertEquals(Arrays.asList(refused), host.events);
		assertFalse(GaltaFen.initialized);
		assertFalse(RequestGuard.running);
	}

	@Test
	public void anUnreachableServerFailsInit() throws Exception {
		host = new SdkHost(settings(true));
		// The server is stopped before init, so loading the config fails and the SDK stays
		// uninitialised.
		host.server.stop();
		init();
		assertEquals("[error API_ERROR_FAILED_LOADING_CONFIG]", host.events.toString());
		assertFalse(GaltaFen.initialized);
	}

	@Test
	public void withoutOffersPopupsAndSponsoredByReportNoOffers() throws Exception {
		// Without offers, both popups and sponsored-by report API_ERROR_NO_OFFERS and start no
		// screen, while countOffers still succeeds with 0.
		host = new SdkHost(settings(false));
		init();
		GaltaFen.showPopup(host.activity, "app-1", "client-1");
		host.waitForEvents(2);
		GaltaFen.showNonIncentivisedPopup(host.activity, "app-1", "client-1");
		host.waitForEvents(3);
		GaltaFen.getSponsoredBy(host.activity, "app-1", "client-1", host, true);
		host.waitForEvents(4);
		GaltaFen.countOffers(host.activity, "app-1", host);
		host.waitForEvents(5);
		assertEquals("[initialised, error API_ERROR_NO_OFFERS, error API_ERROR_NO_OFFERS, error API_ERROR_NO_OFFERS, count 0]",
				host.events.toString());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}
}
