package com.galtafen.view;

/**
 * What the offer wall's fragments ask of the wall.
 */
public interface OfferWallCallbacks {
	void onClickedMenuIcon();

	/**
	 * itemName is "OFFERS", "SUPPORT", "TERMS" or "PRIVACY".
	 */
	void onClickedMenuItem(String itemName);
}
