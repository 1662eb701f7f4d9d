/*
 * Chooses and shows third-party advertising for the game: offerwalls, rewarded and unrewarded
 * videos, a loading-screen banner and fullscreen interstitials. init reads credentials through
 * GameActivity.string and fills two static lists with the providers that were set up, and the
 * video and offerwall methods consult those lists, so init must run before them. Banner and
 * interstitial decisions read per-player counters and timestamps through GameActivity.dcm and
 * write them back. When two ad networks compete, getSequenceWinner picks one using weights the API
 * can override. Activity lifecycle calls are forwarded to the provider managers that need them.
 */
package managers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.inmobi.monetization.IMBanner;
import com.inmobi.monetization.IMBannerListener;
import com.inmobi.monetization.IMErrorCode;
import com.smaato.soma.AdDimension;
import com.smaato.soma.AdDownloaderInterface;
import com.smaato.soma.AdListenerInterface;
import com.smaato.soma.BannerView;
import com.smaato.soma.ReceivedBannerInterface;
import com.smaato.soma.bannerutilities.constant.BannerStatus;
import com.soldarix.isoengine.R;

import common.F;
import common.SequenceGenerator;

import engine.GameActivity;
import engine.MetaData;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Map;

public class AdManager {

	/**
	 * Offerwalls whose credentials were present at init, in the order init added them. Null until
	 * init runs; isOfferwallEnabled is the only reader that checks for null.
	 */
	private static ArrayList<Offerwall> availableOfferwalls;
	/**
	 * Video providers set up by init. The availability and show methods below read it without a
	 * null check, so they depend on init having run.
	 */
	private static ArrayList<VideoProvider> availableVideoProviders;

	public static enum Offerwall { TAPJOY, SSA, GETJAR }
	public static enum VideoProvider { TAPJOY, SSA, VUNGLE }

	/**
	 * Rebuilds both provider lists from scratch, so a second call drops anything added before.
	 * Every provider is set up only on the GOOGLE_PLAY platform, and only when its credentials are
	 * non-null and not blank after trimming.
	 */
	public static void init() {
		Log.d("AdManager", "init()");

		// INIT
		availableOfferwalls = new ArrayList<Offerwall>();
		availableVideoProviders = new ArrayList<VideoProvider>();

		// GETJAR
		if (GameActivity.getPlatform() == GameActivity.Platform.GOOGLE_PLAY) {
			String getjarAppToken = GameActivity.string("GETJAR_APP_TOKEN");
			String getjarEncryptionKey = GameActivity.string("GETJAR_ENCRYPTION_KEY");
			if (getjarAppToken != null && getjarEncryptionKey != null && !getjarAppToken.trim().equals("") && !getjarEncryptionKey.trim().equals("")) {
				GetJarManager.init(getjarAppToken, getjarEncryptionKey);
				availableOfferwalls.add(Offerwall.GETJAR);
			}
		}

		// SSA
		if (GameActivity.getPlatform() == GameActivity.Platform.GOOGLE_PLAY) {
			String ssaAppKey = null;
			// The offerwall key depends on ApiManager.isOfferwallSale(). The video key further
			// down is read separately, so either SSA feature can be enabled without the other.
			if (ApiManager.isOfferwallSale()) {
				ssaAppKey = GameActivity.string("SUPERSONICADS_SALE_APPLICATION_KEY");
			} else {
				ssaAppKey = GameActivity.string("SUPERSONICADS_APPLICATION_KEY");
			}
			if (ssaAppKey != null && !ssaAppKey.trim().equals("")) {
				SuperSonicAdsManager.initOfferwall(ssaAppKey);
				availableOfferwalls.add(Offerwall.SSA);
			}
			
			ssaAppKey = GameActivity.string("SUPERSONICADS_VIDEO_APPLICATION_KEY");
			if (ssaAppKey != null && !ssaAppKey.trim().equals("")) {
				SuperSonicAdsManager.initVideos(ssaAppKey);
				availableVideoProviders.add(VideoProvider.SSA);
			}
		}

		// TAPJOY
		if (GameActivity.getPlatform() == GameActivity.Platform.GOOGLE_PLAY) {
			String tjAppId = GameActivity.string("TAPJOY_APP_ID");
			String tjSecretKey = GameActivity.string("TAPJOY_SECRET_KEY");
			if (tjAppId != null && tjSecretKey != null && !tjAppId.trim().equals("") && !tjSecretKey.trim().equals("")) {
				// The TAPJOY video and offerwall features are only attempted after the base app id
				// and secret key pass. Each feature then needs its own currency id, so TAPJOY can
				// land in one list, both lists or neither.
				TapJoyManager.init(tjAppId, tjSecretKey);
				String videoCurrencyId = GameActivity.string("TAPJOY_VIDEO_CURRENCY_ID");
				if (videoCurrencyId != null && !videoCurrencyId.trim().equals("")) {
					TapJoyManager.initVideos(videoCurrencyId);
					availableVideoProviders.add(VideoProvider.TAPJOY);
				}
				String offerwallCurrencyId = ApiManager.getTapjoyCurrencyId(GameActivity.instance);
				if (offerwallCurrencyId != null && !offerwallCurrencyId.trim().equals("")) {
					TapJoyManager.initOfferwall(offerwallCurrencyId);
					availableOfferwalls.add(Offerwall.TAPJOY);
				}
			}
		}
		
		// VUNGLE
		if (GameActivity.getPlatform() == GameActivity.Platform.GOOGLE_PLAY) {
			String vungleAppId = GameActivity.string("VUNGLE_APP_ID");
			if (vungleAppId != null && !vungleAppId.trim().equals("")) {
				VungleManager.init(vungleAppId);
				availableVideoProviders.add(VideoProvider.VUNGLE);
			}
		}
	}

	/**
	 * Replaces the contents of parent with at most one banner. That is a cross-promotion image for
	 * an app that is not installed, or else an InMobi or Smaato medium-rectangle ad. If nothing
	 * qualifies, parent is left empty and GONE.
	 */
	public static void addLoadingscreenBanner(final Context context, final RelativeLayout parent) {
		boolean inmobiBanner = false;
		boolean smaatoBanner = false;
		final String inMobiPropertyId = GameActivity.string("INMOBI_PROPERTY_ID");
		final int smaatoAdspaceId = GameActivity.integer("SMAATO_ADSPACE_ID");

		// should we show a banner ?
		if (MetaData.isNetworkAvailable() && !ApiManager.isPayingUser() && !GameActivity.isPremium() && GameActivity.isTablet() && inMobiPropertyId != null && !inMobiPropertyId.trim().equals("")) {
			inmobiBanner = true;
		}
		if (MetaData.isNetworkAvailable() && !ApiManager.isPayingUser() && !GameActivity.isPremium() && GameActivity.isTablet() && smaatoAdspaceId > 0) {
			smaatoBanner = true;
		}

		// should we show a cross promotion app ad ?
		boolean appBanner = false;
		// With no network banner possible, the app banner is always tried. Otherwise it is tried
		// only when F.getRandom(0, 10) returns below 6, and the network banners remain as the
		// fallback.
		if (!inmobiBanner && !smaatoBanner) {
			appBanner = true;		
		} else {
			if (F.getRandom(0, 10) < 6) {
				appBanner = true;					
			}
		}

		final ArrayList<SparkSocAppManager.SparkSocApp> apps = new ArrayList<SparkSocAppManager.SparkSocApp>();
		if (appBanner) {
			ArrayList<SparkSocAppManager.SparkSocApp> tmpApps = SparkSocAppManager.getNotInstalledApps();
			// Paying users may see every not-installed app. For everyone else, an app qualifies
			// while it has been shown fewer than 10 times, or once at least 1209600 seconds
			// (2*7*24*60*60) separate its last showing from now.
			if (ApiManager.isPayingUser()) {
				if (tmpApps.size() > 0) {
					apps.addAll(tmpApps);
				}
			} else {
				for (SparkSocAppManager.SparkSocApp app : tmpApps) {
					int amountShown = F.toInt(GameActivity.dcm.getGameStateProperty(String.format("bannersShownOnLoadingScreen:%s", app.getPackageName())), 0);
					long lastShown = F.toLong(GameActivity.dcm.getGameStateProperty(String.format("lastShownOnLoadingScreen:%s", app.getPackageName())), 0);
					if (amountShown < 10 || F.getSecondsDiff(lastShown, F.getYYYYMMDDHHSS()) >= 2*7*24*60*60) {
						apps.add(app);
					}
				}
			}
			// An empty candidate list turns the app banner off, which lets the network banners
			// chosen above take over.
			if (apps.size() > 0) {
				appBanner = true;
			} else {
				appBanner = false;					
			}

		}
		
		// Only when both networks qualify is a single one picked by weight. If getSequenceWinner
		// returns null, both flags end up false and no banner is added.
		if (!appBanner && inmobiBanner && smaatoBanner) {
			// now choose who is rendering the ad
			ArrayList<String> wfProperties = new ArrayList<String>();
			wfProperties.add("inmobiBannerWF");
			wfProperties.add("smaatoBannerWF");
			String winnerProperty = getSequenceWinner("banner", wfProperties);
			inmobiBanner = (winnerProperty != null && winnerProperty.equals("inmobiBannerWF")) ? true : false;		
			smaatoBanner = (winnerProperty != null && winnerProperty.equals("smaatoBannerWF")) ? true : false;					
		}

		if (inmobiBanner) {
			F.debug("** inmobi **");
		}
		if (smaatoBanner) {
			F.debug("** smaato **");
		}		

		// Clears any earlier banner and hides the container, so that each branch below decides
		// visibility for itself.
		parent.removeAllViews();
		parent.setVisibility(View.GONE);

		if (appBanner) {
			// Sorts by stored last-shown timestamp in ascending order, with a missing value read
			// as 0. Apps that have never been shown therefore come first, and apps[0] is the one
			// shown longest ago.
			Collections.sort(apps, new Comparator<SparkSocAppManager.SparkSocApp>() {
				@Override
				public int compare(SparkSocAppManager.SparkSocApp app1, SparkSocAppManager.SparkSocApp app2) {
					long lastShown1 = F.toLong(GameActivity.dcm.getGameStateProperty(String.format("lastShownOnLoadingScreen:%s", app1.getPackageName())), 0);
					long lastShown2 = F.toLong(GameActivity.dcm.getGameStateProperty(String.format("lastShownOnLoadingScreen:%s", app2.getPackageName())), 0);
					return (lastShown1 > lastShown2) ? 1 : ((lastShown1 < lastShown2) ? -1 : 0);
				}
			});

			final SparkSocAppManager.SparkSocApp app = apps.get(0);

			final ImageView view = new ImageView(context);
			view.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					app.openInAppStore(SparkSocAppManager.ReferrerSource.LOADINGSCREEN);
				}
			});

			// The image download, layout and counter update all run inside this try. Any exception
			// leaves parent GONE and the counters unchanged.
			new Handler().post(new Runnable() {
				@Override
				public void run() {
					try {
						InputStream in = new URL(app.getLargeImageUrl()).openStream();
						Bitmap bmp =BitmapFactory.decodeStream(in);
						in.close();
						view.setImageBitmap(bmp);

						// Height is a third of the screen height, and the width keeps the bitmap's
						// aspect ratio. For example, a 900-pixel screen gives a height of 300, and
						// a 600x400 bitmap then gets a width of 600*300/400 = 450.
						int height = MetaData.getScreenHeightPixels(GameActivity.instance)/3;
						int width = bmp.getWidth()*height / bmp.getHeight();
						RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
						layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
						parent.addView(view, layoutParams);
						parent.setVisibility(View.VISIBLE);
							
						GameActivity.trackWindowEvent(app.getDisplayName() + " banner on loadingscreen");

						// update logging data
						int amountShown = F.toInt(GameActivity.dcm.getGameStateProperty(String.format("bannersShownOnLoadingScreen:%s", app.getPackageName())), 0);
						long lastShown = F.toLong(GameActivity.dcm.getGameStateProperty(String.format("lastShownOnLoadingScreen:%s", app.getPackageName())), 0);
						// If the previous showing is at least two weeks old, the count restarts at
						// 1. Otherwise it grows: a count of 9 becomes 10, and that app is then
						// filtered out above until two weeks pass after this showing.
						if (F.getSecondsDiff(lastShown, F.getYYYYMMDDHHSS()) >= 2*7*24*60*60) {
							amountShown = 1;
						} else {
							amountShown = amountShown + 1;
						}
						GameActivity.dcm.setGameStateProperty(String.format("bannersShownOnLoadingScreen:%s", app.getPackageName()), amountShown);
						GameActivity.dcm.setGameStateProperty(String.format("lastShownOnLoadingScreen:%s", app.getPackageName()), F.getYYYYMMDDHHSS());
					} catch (Exception e) {
						e.printStackTrace();
					}
					
				}
			});
		} else if (inmobiBanner) {
			// show inmobi ad
			IMBanner inMobiBanner = new IMBanner(GameActivity.instance, inMobiPropertyId, 10);
			// The same 300 by 250 box is used for the Smaato view below.
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(300, 250);
			inMobiBanner.setLayoutParams(layoutParams);
			inMobiBanner.setBackgroundColor(Color.TRANSPARENT);
			inMobiBanner.setIMBannerListener(new IMBannerListener() {
				@Override public void onShowBannerScreen(IMBanner banner) {}
				@Override public void onLeaveApplication(IMBanner banner) {}
				@Override public void onDismissBannerScreen(IMBanner banner) {}
				@Override
				public void onBannerRequestFailed(IMBanner banner, IMErrorCode errorCode) {
					// On a failed request the whole method runs again after 200 ms. It redoes the
					// random and weighted choices, so the retry may show a different banner or
					// none at all.
					new Handler().postDelayed(new Runnable() {
						public void run() {
							addLoadingscreenBanner(context, parent);
						}
					}, 200);
				}

				@Override
				public void onBannerRequestSucceeded(IMBanner banner) {
					GameActivity.trackWindowEvent("InMobi banner shown on loadingscreen");
					parent.invalidate();
					parent.requestLayout();
				}

				@Override
				public void onBannerInteraction(IMBanner banner, Map<String, String> params) {}
			});
			// The container is made visible before loadBanner, so the space is reserved while the
			// ad loads. The success callback only triggers a relayout.
			parent.addView(inMobiBanner);
			parent.setVisibility(View.VISIBLE);
			parent.invalidate();
			parent.requestLayout();
			inMobiBanner.loadBanner();
		} else if (smaatoBanner) {
			int smaatoPublisherId = 0; // Smaato publisher id
			BannerView smaatoBannerView = new BannerView(context);
			smaatoBannerView.getAdSettings().setPublisherId(smaatoPublisherId);
			smaatoBannerView.getAdSettings().setAdspaceId(smaatoAdspaceId);
			smaatoBannerView.getAdSettings().setAdDimension(AdDimension.MEDIUMRECTANGLE);
			// Automatic reloading is turned off, so each call of this method loads a single
			// banner.
			smaatoBannerView.setAutoReloadEnabled(false);
			smaatoBannerView.getAdSettings().setDimensionStrict(false);
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(300, 250);
			smaatoBannerView.setLayoutParams(layoutParams);
			smaatoBannerView.setBackgroundColor(Color.TRANSPARENT);
			smaatoBannerView.addAdListener(new AdListenerInterface() {
				@Override
				public void onReceiveAd(AdDownloaderInterface downloader, ReceivedBannerInterface banner) {
					// Banners with ERROR status are neither tracked nor relaid out. The view stays
					// attached and parent stays visible.
					if (banner.getStatus() != BannerStatus.ERROR) {
						GameActivity.trackWindowEvent("Smaato banner shown on loadingscreen");
						parent.invalidate();
						parent.requestLayout();
					}
				}
			});
			parent.addView(smaatoBannerView);
			parent.setVisibility(View.VISIBLE);
			parent.invalidate();
			parent.requestLayout();
			smaatoBannerView.asyncLoadNewBanner();
		}
		
		// cleanup
		apps.clear();

	}

	/**
	 * Runs only with network access and for users who neither pay nor are premium. The stored
	 * intention counter goes up on each such call, whether or not an interstitial is shown.
	 */
	public static void showInterstitual(int seconds) {
		if (MetaData.isNetworkAvailable()) {
			if (!ApiManager.isPayingUser() && !GameActivity.isPremium()) {
				// show heyzap or inmobi fullscreen interstitial ?
				String interstitualIntentions = "interstitualIntentions";
				String interstitualLastShown = "interstitualLastShown";
				// The decision uses the count from before the increment. On a phone the threshold
				// is 3, so the counter values seen are 0, 1, 2 and then 3, and the fourth call
				// shows one. Tablets use 5.
				int intentions = F.toInt(GameActivity.dcm.getGameStateProperty(interstitualIntentions), 0);
				GameActivity.dcm.setGameStateProperty(interstitualIntentions, intentions+1);
				long lastShown = F.toLong(GameActivity.dcm.getGameStateProperty(interstitualLastShown), 0);
				boolean showInterstitual = false;
				int showInterstitualAfterIntentions = (GameActivity.isTablet()) ? 5 : 3;
				if (intentions > 0 && intentions % showInterstitualAfterIntentions == 0) {
					showInterstitual = true;
				} else if (intentions > showInterstitualAfterIntentions && lastShown == 0) {
					showInterstitual = true;
				} else if (lastShown > 0 && F.getSecondsDiff(lastShown, F.getYYYYMMDDHHSS()) > 1*12*60*60) {
					// last interstitual was shown more than twelve hours ago
					showInterstitual = true;
				}
				if (showInterstitual) {
					String inMobiPropertyId = GameActivity.string("INMOBI_PROPERTY_ID");
					boolean inmobi = (inMobiPropertyId != null && !inMobiPropertyId.equals("")) ? true : false;
					// heyzap is always a candidate. With an InMobi property id present, the
					// weighted choice decides between the two; otherwise HeyZapManager is used. A
					// null winner shows nothing.
					boolean heyzap = true;		
					if (inmobi && heyzap) {
						// now choose who is showing the ad
						ArrayList<String> wfProperties = new ArrayList<String>();
						wfProperties.add("inmobiInterstitualWF");
						wfProperties.add("heyzaptoInterstitualWF");
						String winnerProperty = getSequenceWinner("interstitual", wfProperties);
						inmobi = (winnerProperty != null && winnerProperty.equals("inmobiInterstitualWF")) ? true : false;		
						heyzap = (winnerProperty != null && winnerProperty.equals("heyzaptoInterstitualWF")) ? true : false;					
					}
					if (inmobi) {
						InMobiManager.showInterstitual(inMobiPropertyId, seconds);
					} else if (heyzap) {
						HeyZapManager.showInterstitual(seconds);
					}
				}
			} else {
				F.debug("PAYING USER: DO NOT SHOW INTERSTITUAL");
			}
		}
	}

	/**
	 * Stores the timestamp that the twelve-hour branch of showInterstitual reads. Once it is set,
	 * the never-shown branch no longer applies.
	 */
	public static void interstitualShown() {		
		GameActivity.dcm.setGameStateProperty("interstitualLastShown", F.getYYYYMMDDHHSS());
	}

	public static boolean isAnyKindOfVideoAvailable() {
		return isIncentivisedVideoAvailable() || isNonIncentivisedVideoAvailable();
	}

	/**
	 * A provider counts only if init added it and its manager also reports a video ready.
	 */
	public static boolean isIncentivisedVideoAvailable() {
		return 
		(availableVideoProviders.contains(VideoProvider.SSA) && SuperSonicAdsManager.isVideoAvailable()) 
		||
		(availableVideoProviders.contains(VideoProvider.TAPJOY) && TapJoyManager.isVideoAvailable());
	}

	/**
	 * SSA is tried first, and TAPJOY only when SSA did not show a video. Returns whether either
	 * one showed.
	 */
	public static boolean showIncentivisedVideo() {
		boolean videoShown = false;
		
		// SSA
		if (!videoShown) {
			if (availableVideoProviders.contains(VideoProvider.SSA)) {
				videoShown = SuperSonicAdsManager.showVideo();
				if (videoShown) {
					GameActivity.trackWindowEvent("Show SuperSonicAds Video");
				}
			}
		}

		// TAPJOY
		if (!videoShown) {
			if (availableVideoProviders.contains(VideoProvider.TAPJOY)) {
				videoShown = TapJoyManager.showVideo();
				if (videoShown) {
					GameActivity.trackWindowEvent("Show TapJoy Video");
				}
			}
		} 
		return videoShown;
	}

	public static boolean isNonIncentivisedVideoAvailable() {
		return availableVideoProviders.contains(VideoProvider.VUNGLE) && VungleManager.isVideoAvailable();
	}

	public static void showNonIncentivisedVideo() {
		// VUNGLE
		if (availableVideoProviders.contains(VideoProvider.VUNGLE)) {
			boolean videoShown = VungleManager.showVungleVideoAd();
			if (videoShown) {
				GameActivity.trackWindowEvent("Show Vungle Video");
			}
		} 
	}

	/**
	 * Safe to call before init, because it returns false when the list is null.
	 */
	public static boolean isOfferwallEnabled() {
		return availableOfferwalls != null && availableOfferwalls.size() > 0;
	}

	/**
	 * The API property lists offerwall names separated by '|', and a default list is used when it
	 * is absent. split takes a regex, so the pipe is escaped. Names are checked in order, and the
	 * first one that contains an available offerwall's name, ignoring case, wins. With the default
	 * "GetJar|SSA|TapJoy", GETJAR is returned when available, otherwise SSA, otherwise TAPJOY.
	 * Returns null when nothing matches.
	 */
	public static Offerwall getOfferwall() {
		Offerwall offerwall = null;
		if (isOfferwallEnabled()) {
			String activeOfferwallsStr = GameActivity.dcm.getApiProperty("activeOfferwalls");
			if (activeOfferwallsStr == null) {
				activeOfferwallsStr = "GetJar|SSA|TapJoy";
			}
			GameActivity.keepAlive();
			String[] activeOfferwalls = activeOfferwallsStr.split("\\|");
			for (String name : activeOfferwalls) {
				if (availableOfferwalls.contains(Offerwall.SSA) && name.toUpperCase().contains("SSA")) {
					return Offerwall.SSA;
				} else if (availableOfferwalls.contains(Offerwall.GETJAR) && name.toUpperCase().contains("GETJAR")) {
					return Offerwall.GETJAR;
				} else if (availableOfferwalls.contains(Offerwall.TAPJOY) && name.toUpperCase().contains("TAPJOY")) {
					return Offerwall.TAPJOY;
				}
			}
		}
		return offerwall;
	}

	public static void showOfferwall() {
		Offerwall offerwall = getOfferwall();
		if (offerwall == Offerwall.SSA) {
			GameActivity.trackWindowEvent("SupersonicAds Offerwall");
			SuperSonicAdsManager.showOfferwall();
		} else if (offerwall == Offerwall.GETJAR) {
			GameActivity.trackWindowEvent("GetJar Offerwall");
			GetJarManager.showOfferwall();
		} else if (offerwall == Offerwall.TAPJOY) {
			GameActivity.trackWindowEvent("Tapjoy Offerwall");
			TapJoyManager.showOfferwall();
		}
		// Runs even when getOfferwall returned null and nothing was shown.
		ApiManager.forceNextApiCallToServer();
	}

	public static int getOfferwallImageResourceId() {
		Offerwall offerwall = getOfferwall();
		// Falls back to the transparent drawable when no offerwall is available, so callers always
		// receive a valid resource id.
		return (offerwall == Offerwall.SSA) ? R.drawable.icon_offerwall_ssa : ((offerwall == Offerwall.GETJAR) ? R.drawable.icon_offerwall_getjar : ((offerwall == Offerwall.TAPJOY) ? R.drawable.icon_offerwall_tapjoy : R.drawable.transparent));
	}

	/**
	 * Only VungleManager receives pause and resume. Destroy is passed to TapJoyManager and
	 * SuperSonicAdsManager instead.
	 */
	public static void onActivityPause() {
		VungleManager.onActivityPause();
	}

	public static void onActivityResume() {
		VungleManager.onActivityResume();
	}

	public static void onActivityDestroy() {
		TapJoyManager.onActivityDestroy();
		SuperSonicAdsManager.onActivityDestroy();
	}

	/**
	 * Each weight is read from game state, defaulting to 1, and is replaced by the API value when
	 * one exists. The result is written back to game state, so the next call compares against it.
	 * The generator is told whether any weight changed, and is built only when at least one weight
	 * is above zero; otherwise the method returns null. For example, with stored weights 1 and 1
	 * and an API weight of 0 for the first property, the weights become 0 and 1 and wfHasChanged
	 * is true.
	 */
	private static String getSequenceWinner(String sequenceName, ArrayList<String> properties) {
		boolean wfHasChanged = false;
		ArrayList<Integer> weightFactors = new ArrayList<Integer>();
		boolean wfIsOneOrMore = false;
		for (String property : properties) {
			int oldWF = F.toInt(GameActivity.dcm.getGameStateProperty(property), 1);
			int newWF = F.toInt(GameActivity.dcm.getApiProperty(property), oldWF);
			if (oldWF != newWF) {
				wfHasChanged = true;
			}
			weightFactors.add(newWF);
			GameActivity.dcm.setGameStateProperty(property, newWF);
			if (newWF > 0) {
				wfIsOneOrMore = true;
			}
		}
		String item = null;
		if (wfIsOneOrMore) {
			SequenceGenerator sg = new SequenceGenerator(sequenceName, properties, weightFactors, wfHasChanged);
			item = sg.getItem();
		}
		return item;
	}

}
