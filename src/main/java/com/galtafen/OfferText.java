package com.galtafen;

import com.galtafen.model.GaltaFenOffer;

/**
 * Texts made from an offer.
 */
public class OfferText {
	private static final String[] typeNames = {"Offer", "Purchase", "Free trial", "Registration", "Mobile content", "Video", "App install"};

	/**
	 * The offer's price term, e.g. "Free".
	 */
	public static CharSequence getPriceText(GaltaFenOffer offer) {
		return offer.getPrice() != null ? offer.getPrice() : "";
	}

	/**
	 * What kind of offer it is and its price, e.g. "App install - Free".
	 */
	public static CharSequence getOfferInfo(GaltaFenOffer offer) {
		String info = typeNames[offer.getType().ordinal()];
		return getPriceText(offer).length() > 0 ? info + " - " + getPriceText(offer) : info;
	}
}
