/*
 * Holds one offer parsed from a server JSON object and carries it between activities as a
 * Parcelable. The JSON constructor reads the text fields and picks the singular or plural currency
 * name from the credit count. It maps conversionType through GaltaFenAdType.fromOrdinal and fills
 * different image URLs depending on whether the type is APP_INSTALL. writeToParcel and the private
 * Parcel constructor write and read the same seventeen fields in the same order, so CREATOR can
 * rebuild the offer in another component; the getters and setters then expose the fields to the
 * views.
 */
package com.galtafen.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.galtafen.GaltaFen;

import org.json.JSONException;
import org.json.JSONObject;

public class GaltaFenOffer implements Parcelable {

	private String brandImageUrl;
	private double credits;
	private String creditsName;
	private String currencyImageUrl;
	private String description;
	private String longImageUrl;
	private String price;
	private String squareImageUrl;
	private String title;
	private GaltaFenAdType type;
	private String url;
	private String wideImageUrl;
	private String iconImageUrl;
	private String brandName;
	private float ranking;
	private float accumulationOfferPoints;
	private boolean isOfferForAccumulation;
	
	/**
	 * Used both as the JSON field name for the offer link and as the Intent extra key that
	 * OfferActivity reads the page URL from.
	 */
	public static final String URL_KEY = "clickURL";
	/**
	 * Has the same double role as URL_KEY: it names the ad-type number in the JSON and the ordinal
	 * extra passed to OfferActivity.
	 */
	public static final String AD_TYPE_KEY = "conversionType";

	/**
	 * Reads fields in exactly the order writeToParcel writes them; adding or reordering a field in
	 * one method but not the other shifts every later read. The type comes back as an ordinal, and
	 * an out-of-range value becomes AUTO_SELECT.
	 */
	private GaltaFenOffer(Parcel in) {
		title = in.readString();
		url = in.readString();
		squareImageUrl = in.readString();
		longImageUrl = in.readString();
		wideImageUrl = in.readString();
		iconImageUrl = in.readString();
		brandImageUrl = in.readString();
		brandName = in.readString();
		credits = in.readDouble();
		price = in.readString();
		creditsName = in.readString();
		description = in.readString();
		ranking = in.readFloat();
		currencyImageUrl = in.readString();
		type = GaltaFenAdType.fromOrdinal(in.readInt());
		accumulationOfferPoints = in.readFloat();
		isOfferForAccumulation = in.readByte() != 0;
		
	}
	
	/**
	 * Missing keys fall back to the org.json defaults: optString gives an empty string and
	 * optDouble without a default gives NaN. A conversionType that is present but not an int makes
	 * getInt throw, which jumps to the catch and leaves every field after that step at its Java
	 * default.
	 */
	public GaltaFenOffer(JSONObject JSONOffer, String singularCurrencyName,
			String pluralCurrencyName, String currencyImageUrl) {
		try {
			title = JSONOffer.optString("title");
			url = "http:" + JSONOffer.optString(URL_KEY);
			credits = JSONOffer.optDouble("credits", 0);
			description = JSONOffer.optString("subtitle");
			price = JSONOffer.optString("priceTerm");
			// Only a count above one takes the plural name: 0 and 1 give the singular, and 1.5 and
			// 2 give the plural.
			if (credits > 1) {
				creditsName = pluralCurrencyName;
			} else {
				creditsName = singularCurrencyName;
			}
			this.currencyImageUrl = currencyImageUrl;
			// An absent conversionType is treated as 0, which fromOrdinal maps to AUTO_SELECT.
			type = GaltaFenAdType.fromOrdinal(JSONOffer.has(AD_TYPE_KEY) ? JSONOffer.getInt(AD_TYPE_KEY) : 0);
			brandName = JSONOffer.optString("brandName");
			// Because no default is given, a missing accumPoints reads as NaN, and the cast keeps
			// it as Float.NaN.
			accumulationOfferPoints = (float) JSONOffer.optDouble("accumPoints");
			isOfferForAccumulation = JSONOffer.optBoolean("isForAccumulation");
			if (GaltaFen.verbose) {
				Log.i("GaltaFenOffer", "title: " + title + " add type: " + type.toString()
						+ " description: " + description);
			}
			//conditional that requests different image fields from different types of offers
			if (GaltaFenAdType.APP_INSTALL.equals(type)){
				// appRanking is read as text and then parsed, so "4.5" gives 4.5, while an empty
				// or non-numeric string makes Float.valueOf throw and the ranking falls back to 0.
				String r = JSONOffer.optString("appRanking");
				try {
					ranking = Float.valueOf(r);
				} catch (Exception e) {
					//no valid rating value was found
					ranking = 0;
				}
				// App-install offers take all four artwork sizes and never set brandImageUrl.
				squareImageUrl = "http:" + JSONOffer.optString("artworkSqr");
				if (GaltaFen.verbose) {
					Log.i("GaltaFenOffer", "squareImageUrl url:" + squareImageUrl);
				}
				longImageUrl = "http:" + JSONOffer.optString("artworkLong");
				wideImageUrl = "http:" + JSONOffer.optString("artworkWide");
				iconImageUrl = "http:" + JSONOffer.optString("artworkIcon");
			} else {
				// Other offers set only the brand image and the square thumbnail, so longImageUrl,
				// wideImageUrl and iconImageUrl stay null for them.
				brandImageUrl = "http:" + JSONOffer.optString("brandImage");
				squareImageUrl = "http:" + JSONOffer.optString("thumbnail");
				if (GaltaFen.verbose) {
					Log.i("GaltaFenOffer", "not app install squareImageUrl url:" + squareImageUrl);
				}
			}
		} catch (JSONException e) {
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public float getAccumulationOfferPoints() {
		return accumulationOfferPoints;
	}

	public String getBrandImageUrl() {
		return brandImageUrl;
	}

	public String getBrandName() {
		return brandName;
	}

	public double getCredits() {
		return credits;
	}

	public String getCreditsName() {
		return creditsName;
	}

	public String getCurrencyImageUrl() {
		return currencyImageUrl;
	}

	public String getDescription() {
		return description;
	}

	public String getIconImageUrl() {
		return iconImageUrl;
	}

	public boolean getIsOfferForAccumulation() {
		return isOfferForAccumulation;
	}

	
	public String getLongImageUrl() {
		return longImageUrl;
	}
	public String getPrice() {
		return price;
	}
	
	/**
	 * Boxes the primitive ranking into a Float.
	 */
	public Float getRanking() {
		return ranking;
	}
	
	public String getSquareImageUrl() {
		return squareImageUrl;
	}
	public String getTitle() {
		return title;
	}
	
	
	public GaltaFenAdType getType() {
		return type;
	}
	public String getUrl() {
		return url;
	}
	public String getWideImageUrl() {
		return wideImageUrl;
	}
	public void setAccumulationOfferPoints(float mAccumulationOfferPoints) {
		this.accumulationOfferPoints = mAccumulationOfferPoints;
	}
	public void setBrandImage(String brandImage) {
		this.brandImageUrl = brandImage;
	}
	public void setBrandName(String brandName) {
		this.brandName = brandName;
	}
	public void setCredits(double credits) {
		this.credits = credits;
	}
	public void setCreditsName(String creditsName) {
		this.creditsName = creditsName;
	}
	public void setCurrencyImageUrl(String currencyImage) {
		this.currencyImageUrl = currencyImage;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public void setIconImageUrl(String iconImageUrl) {
		this.iconImageUrl = iconImageUrl;
	}
	public void setIsOfferForAccumulation(boolean isOfferForAccumulation) {
		//ignored: the value is only set when the offer is created
	}
	public void setLongImageUrl(String longImage) {
		this.longImageUrl = longImage;
	}
	public void setPrice(String price) {
		this.price = price;
	}
	
	public void setRanking(float ranking) {
		this.ranking = ranking;
	}
	public void setSquareImageUrl(String squareImage) {
		this.squareImageUrl = squareImage;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public void setType(GaltaFenAdType type) {
		this.type = type;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public void setWideImageUrl(String wideImage) {
		this.wideImageUrl = wideImage;
	}

	/**
	 * The field order here is the wire format that the private Parcel constructor reads back. The
	 * type is stored by ordinal and the boolean as one byte, 1 for true and 0 for false.
	 */
	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(title);
		out.writeString(url);
		out.writeString(squareImageUrl);
		out.writeString(longImageUrl);
		out.writeString(wideImageUrl);
		out.writeString(iconImageUrl);
		out.writeString(brandImageUrl);
		out.writeString(brandName);
		out.writeDouble(credits);
		out.writeString(price);
		out.writeString(creditsName);
		out.writeString(description);
		out.writeFloat(ranking);
		out.writeString(currencyImageUrl);
		out.writeInt(type.ordinal());
		out.writeFloat(accumulationOfferPoints);
		out.writeByte((byte) (isOfferForAccumulation ? 1 : 0));
	}

	/**
	 * Rebuilds offers from parcels for receivers such as OfferDescriptionActivity, which reads one
	 * from its extras.
	 */
	public static final Creator CREATOR = new Creator<GaltaFenOffer>() {
		@Override
		public GaltaFenOffer createFromParcel(Parcel in) {
			return new GaltaFenOffer(in);
		}

		@Override
		public GaltaFenOffer[] newArray(int size) {
			return new GaltaFenOffer[size];
		}
	};

}
