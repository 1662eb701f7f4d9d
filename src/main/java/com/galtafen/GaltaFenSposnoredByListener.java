package com.galtafen;

import com.galtafen.model.GaltaFenSponsoredBy;

/**
 * Callback for GaltaFen.getSponsoredBy, receiving the sponsored-by offer or an error.
 */
public interface GaltaFenSposnoredByListener {
	public void onSponsoredByRetrieved(GaltaFenSponsoredBy _sponsoredBy);
	public void onError(GaltaFenError _error);
}
