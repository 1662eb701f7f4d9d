package managers;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import engine.GameActivity;

import java.util.ArrayList;

/**
 * The studio's other apps, as the API properties name them: "apps" lists their packages and
 * "app.<package>.name|icon|image" describe each one; "appOffer" is the package to promote.
 */
public class SparkSocAppManager {

	/**
	 * Where an app was opened from, sent to the store as the referrer's campaign.
	 */
	public enum ReferrerSource {
		LOADINGSCREEN, MOREGAMES, PROMO
	}

	public static class SparkSocApp {
		private String packageName;
		private String displayName;
		private String iconUrl;
		private String largeImageUrl;

		public SparkSocApp(String packageName, String displayName, String iconUrl, String largeImageUrl) {
			this.packageName = packageName;
			this.displayName = displayName;
			this.iconUrl = iconUrl;
			this.largeImageUrl = largeImageUrl;
		}

		public String getPackageName() { return packageName; }

		public String getDisplayName() { return displayName; }

		public String getIconUrl() { return iconUrl; }

		public String getLargeImageUrl() { return largeImageUrl; }

		public void openInAppStore(ReferrerSource source) {
			String referrer = "utm_source=" + GameActivity.getAppId() + "&utm_campaign=" + source.name().toLowerCase();
			if (GameActivity.getPlatform() == GameActivity.Platform.AMAZON)
				GameActivity.instance.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.amazon.com/gp/mas/dl/android?id=" + packageName)));
			else
				GameActivity.instance.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName + "&referrer=" + Uri.encode(referrer))));
		}
	}

	/**
	 * A fresh list on every call.
	 */
	public static ArrayList<SparkSocApp> getApps() {
		ArrayList<SparkSocApp> result = new ArrayList<SparkSocApp>();
		for (String packageName : GameActivity.dcm.getApiProperty("apps", "").split(",")) {
			packageName = packageName.trim();
			if (packageName.length() > 0) {
				String prefix = "app." + packageName + ".";
				result.add(new SparkSocApp(packageName, GameActivity.dcm.getApiProperty(prefix + "name", packageName), GameActivity.dcm.getApiProperty(prefix + "icon", ""), GameActivity.dcm.getApiProperty(prefix + "image", "")));
			}
		}
		return result;
	}

	public static ArrayList<SparkSocApp> getNotInstalledApps() {
		ArrayList<SparkSocApp> result = new ArrayList<SparkSocApp>();
		for (SparkSocApp app : getApps()) {
			try {
				GameActivity.instance.getPackageManager().getPackageInfo(app.getPackageName(), 0);
			} catch (PackageManager.NameNotFoundException e) {
				result.add(app);
			}
		}
		return result;
	}

	/**
	 * Null when there is no offer or its app is installed.
	 */
	public static SparkSocApp getOffer() {
		String offer = GameActivity.dcm.getApiProperty("appOffer", "");
		for (SparkSocApp app : getNotInstalledApps()) {
			if (app.getPackageName().equals(offer)) return app;
		}
		return null;
	}
}
