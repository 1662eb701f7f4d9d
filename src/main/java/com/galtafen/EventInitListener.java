/*
 * Forwards the outcome of SDK initialisation to the app's event listener: success goes to
 * onInitialised and failure to onError, and a null listener turns both into no-ops.
 */
package com.galtafen;

/**
 * The continuation of GaltaFen.init: tells the app's event listener.
 */
class EventInitListener implements InitListener {
	private GaltaFenEventListener eventListener;

	EventInitListener(GaltaFenEventListener eventListener) {
		this.eventListener = eventListener;
	}

	@Override
	public void onInit() {
		if (eventListener != null) {
			eventListener.onInitialised();
		}
	}

	@Override
	public void onError(GaltaFenError error) {
		if (eventListener != null) {
			eventListener.onError(error);
		}
	}
}
