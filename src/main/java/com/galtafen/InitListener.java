package com.galtafen;

/**
 * Continuation of a call that had to initialise the SDK first.
 */
interface InitListener {
	void onInit();
	void onError(GaltaFenError error);
}
