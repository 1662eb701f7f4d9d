package com.galtafen.view.animations;

import android.app.Activity;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;
import android.view.Display;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;

import com.galtafen.GaltaFen;

/**
 * A simple animation that expands the view from the stored screen coordinates
 * */
public class GaltaFenScaleAnimation extends GaltaFenAnimation implements Parcelable{

	private int[] screenCoords;
	
	public GaltaFenScaleAnimation(){
		super();
	}
	
	public GaltaFenScaleAnimation(Activity activity) {
		this(screenCenter(activity));
	}
	
	/**
	 * Must read exactly what writeToParcel writes, a single int array.
	 */
	public GaltaFenScaleAnimation( Parcel source) {
		screenCoords = source.createIntArray();
	}
	
	   
	/**
	 * The array is kept by reference, not copied, so later changes by the caller show through.
	 */
	public GaltaFenScaleAnimation( int[] coords) {
		screenCoords = coords;
	}


	/**
	 * Get the center of the screen and send it 
	 * in a position relative to the activity context
	 * */
	private static int[] screenCenter(Activity activity) {
		Display display = activity.getWindowManager().getDefaultDisplay(); 
		int[] coords = new int[2];
		// Integer division truncates, so a 720x1280 display gives {360, 640}.
		int centerX = display.getWidth()/2;  
		int centerY= display.getHeight()/2; 
		if(GaltaFen.verbose)
			Log.i("GaltaFenScaleAnimation","centerX , centerY "+centerX+" "+centerY);
		coords[0] = centerX; coords[1] = centerY ;
		return coords;
	}

	/** 
	 * A very simple animation: the view expands 
	 * from the specified pivot point
	 * */
	public static final AnimationSet scaleAnimation(int[] coords) {
	           // ABSOLUTE pivots are pixels from the view's own left and top, so the screen center
	           // is the pivot only when the view starts at the screen origin. Scale runs from zero
	           // to full size on both axes.
	           ScaleAnimation scaleAnimation = new ScaleAnimation(0f, 1f, 0f, 1f,
	            		 Animation.ABSOLUTE,coords[0],Animation.ABSOLUTE, coords[1]);
	            scaleAnimation.setDuration(300);
	            scaleAnimation.setInterpolator(new OvershootInterpolator());
				// With a shared interpolator, the linear one set below replaces the overshoot on
				// the scale.
				final AnimationSet rootSet = new AnimationSet( true );
				rootSet.setInterpolator(new LinearInterpolator());
				rootSet.addAnimation( scaleAnimation );
				return rootSet;
	}


	public int describeContents() {
		return 0;
	}

	public int[] getScreenChoords(){
		return screenCoords;
	}

    public static final Parcelable.Creator CREATOR = new GaltaFenScaleAnimationCreator();

      
	/* (non-Javadoc)
	 * @see android.os.Parcelable#writeToParcel(android.os.Parcel, int)
	 */
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeIntArray(screenCoords);
	}
}
