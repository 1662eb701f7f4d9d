// Stand-in for the Smaato SOMA SDK: what loaded a banner.
package com.smaato.soma;

public interface AdDownloaderInterface {
}
