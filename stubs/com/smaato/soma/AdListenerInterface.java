// Stand-in for the Smaato SOMA SDK: told when a banner request ends.
package com.smaato.soma;

public interface AdListenerInterface {

	void onReceiveAd(AdDownloaderInterface downloader, ReceivedBannerInterface banner);
}
