// Stand-in for the Smaato SOMA SDK: a banner's settings.
package com.smaato.soma;

public class AdSettings {

	int publisherId;
	int adspaceId;
	AdDimension adDimension;
	boolean dimensionStrict;

	public void setPublisherId(int publisherId) {
		this.publisherId = publisherId;
	}

	public void setAdspaceId(int adspaceId) {
		this.adspaceId = adspaceId;
	}

	public void setAdDimension(AdDimension adDimension) {
		this.adDimension = adDimension;
	}

	public void setDimensionStrict(boolean dimensionStrict) {
		this.dimensionStrict = dimensionStrict;
	}
}
