package com.galtafen;

/**
 * The app's listener for the SDK's own events: init, errors and closed popups.
 */
public interface GaltaFenEventListener {
	public void onInitialised();
	public void onError(GaltaFenError _error);
	public void onClosePopup();
}
