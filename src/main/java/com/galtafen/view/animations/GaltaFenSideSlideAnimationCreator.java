/*
 * createFromParcel passes the Parcel straight to GaltaFenSideSlideAnimation's Parcel constructor;
 * newArray gives an array of the asked size with every slot still null.
 */
package com.galtafen.view.animations;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds a GaltaFenSideSlideAnimation from a Parcel.
 */
public class GaltaFenSideSlideAnimationCreator implements Parcelable.Creator<GaltaFenSideSlideAnimation> {

	@Override
	public GaltaFenSideSlideAnimation createFromParcel(Parcel source) {
		return new GaltaFenSideSlideAnimation(source);
	}

	@Override
	public GaltaFenSideSlideAnimation[] newArray(int size) {
		return new GaltaFenSideSlideAnimation[size];
	}
}
