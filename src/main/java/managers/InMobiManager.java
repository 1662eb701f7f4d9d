/*
 * Loads and shows an InMobi interstitial for the given account id. Each call initializes the SDK
 * and builds a new IMInterstitial in the static field, replacing the previous one, then starts
 * loading; the ad is shown from the listener only once it has loaded.
 */
package managers;

import com.inmobi.commons.InMobi;
import com.inmobi.commons.internal.IMCommonUtil;
import com.inmobi.monetization.IMErrorCode;
import com.inmobi.monetization.IMInterstitial;
import com.inmobi.monetization.IMInterstitialListener;

import engine.GameActivity;

import java.util.Map;

public class InMobiManager {
	
	private static IMInterstitial interstitial;
	
	public static void showInterstitual(String accountId, int interstitualDelaySeconds) {
		// A null or empty account id makes the call a no-op, so InMobi is neither initialized nor
		// loaded.
		if (accountId==null||accountId.equals("")) {
			return;
		}
		else {
        	IMCommonUtil.setLogLevel(InMobi.LOG_LEVEL.DEBUG);
	        InMobi.initialize(GameActivity.instance, accountId);
			interstitial = new IMInterstitial(GameActivity.instance, accountId);
			interstitial.setIMInterstitialListener(new IMInterstitialListener() {
				
				@Override
				public void onShowInterstitialScreen(IMInterstitial ad) {
				}
				
				@Override
				public void onLeaveApplication(IMInterstitial ad) {
				}
				
				@Override
				public void onInterstitialLoaded(IMInterstitial ad) {
					// The impression is recorded with AdManager before show is called, while
					// failed loads report nothing.
					AdManager.interstitualShown();
					ad.show();
					GameActivity.trackWindowEvent("InMobi interstitual");
				}
				
				@Override
				public void onInterstitialInteraction(IMInterstitial ad,
						Map<String, String> rewards) {
				}
				
				@Override
				public void onInterstitialFailed(IMInterstitial ad,
						IMErrorCode status) {
				}
				
				@Override
				public void onDismissInterstitialScreen(IMInterstitial ad) {
				}
			});
	        interstitial.loadInterstitial();
		}
	}

}
