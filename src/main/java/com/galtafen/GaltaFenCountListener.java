package com.galtafen;

/**
 * Callback for GaltaFen.countOffers and countPopups, receiving the number of ads or an error.
 */
public interface GaltaFenCountListener {
	public void onCountRetrieved(int _count);
	public void onError(GaltaFenError _error);
}
