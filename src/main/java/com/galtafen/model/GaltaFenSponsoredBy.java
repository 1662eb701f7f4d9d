/*
 * Carries the sponsor details for an offer, namely its image, click URL, token name and amount,
 * brand name and ad type, and passes them between components as a Parcelable. It is built either
 * from a GaltaFenOffer, by copying that offer's brand image, URL, credits name, brand name,
 * credits and type, or from explicit values.
 */
package com.galtafen.model;

import android.os.Parcel;
import android.os.Parcelable;

public class GaltaFenSponsoredBy implements Parcelable {

	private String imageUrl;
	private String clickUrl;
	private String tokenName;
	private String brandName;
	private double tokenAmount;
	private GaltaFenAdType adType;
	
	/**
	 * Reads the six fields in the order writeToParcel writes them, and an unknown stored ordinal
	 * turns into AUTO_SELECT.
	 */
	private GaltaFenSponsoredBy(Parcel in) {
		imageUrl = in.readString();
		clickUrl = in.readString();
		tokenName = in.readString();
		brandName = in.readString();
		tokenAmount = in.readDouble();
		adType = GaltaFenAdType.fromOrdinal(in.readInt());
	}

	/**
	 * The token amount is the offer's raw credits, not its accumulation points. The image is the
	 * brand image, which the JSON constructor leaves null for app-install offers.
	 */
	public GaltaFenSponsoredBy(GaltaFenOffer offer){
		this.clickUrl = offer.getUrl();
		this.imageUrl = offer.getBrandImageUrl();
		this.tokenName = offer.getCreditsName();
		this.brandName = offer.getBrandName();
		this.tokenAmount = offer.getCredits();
		this.adType = offer.getType();
	}
	
	public GaltaFenSponsoredBy(String imageUrl, String clickUrl, String tokenName,
			String brandName, double creditAmount, GaltaFenAdType adType) {
		this.imageUrl = imageUrl;
		this.clickUrl = clickUrl;
		this.tokenName = tokenName;
		this.brandName = brandName;
		this.tokenAmount = creditAmount;
		this.adType = adType;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	public GaltaFenAdType getAdType() {
		return adType;
	}
	
	public String getBrandName() {
		return brandName;
	}

	public String getClickUrl() {
		return clickUrl;
	}

	public double getTokenAmount() {
		return tokenAmount;
	}

	public String getTokenName() {
		return tokenName;
	}
	public String getImageUrl() {
		return imageUrl;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(imageUrl);
		dest.writeString(clickUrl);
		dest.writeString(tokenName);
		dest.writeString(brandName);
		dest.writeDouble(tokenAmount);
		// Stores the ad type by its ordinal, which the Parcel constructor maps back through
		// fromOrdinal.
		dest.writeInt(adType.ordinal());
	}
	
	public static final Creator CREATOR = new Creator<GaltaFenSponsoredBy>() {
		@Override
		public GaltaFenSponsoredBy createFromParcel(Parcel in) {
			return new GaltaFenSponsoredBy(in);
		}

		@Override
		public GaltaFenSponsoredBy[] newArray(int size) {
			return new GaltaFenSponsoredBy[size];
		}
	};
}
