/*
 * createFromParcel passes the Parcel to GaltaFenScaleAnimation's Parcel constructor; newArray
 * gives an array of the asked size with every slot null.
 */
package com.galtafen.view.animations;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds a GaltaFenScaleAnimation from a Parcel.
 */
public class GaltaFenScaleAnimationCreator implements Parcelable.Creator<GaltaFenScaleAnimation> {

	@Override
	public GaltaFenScaleAnimation createFromParcel(Parcel source) {
		return new GaltaFenScaleAnimation(source);
	}

	@Override
	public GaltaFenScaleAnimation[] newArray(int size) {
		return new GaltaFenScaleAnimation[size];
	}
}
