package com.galtafen.view.animations;

import android.os.Parcelable;

/**
 * An entry animation that travels in an intent to the activity that plays it.
 */
public abstract class GaltaFenAnimation implements Parcelable {
}
