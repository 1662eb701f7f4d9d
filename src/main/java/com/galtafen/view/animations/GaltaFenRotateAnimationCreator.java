/*
 * createFromParcel hands the Parcel to GaltaFenRotateAnimation's Parcel constructor, which must
 * read fields in the order they were written; newArray just allocates an empty typed array.
 */
package com.galtafen.view.animations;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds a GaltaFenRotateAnimation from a Parcel.
 */
public class GaltaFenRotateAnimationCreator implements Parcelable.Creator<GaltaFenRotateAnimation> {

	@Override
	public GaltaFenRotateAnimation createFromParcel(Parcel source) {
		return new GaltaFenRotateAnimation(source);
	}

	@Override
	public GaltaFenRotateAnimation[] newArray(int size) {
		return new GaltaFenRotateAnimation[size];
	}
}
