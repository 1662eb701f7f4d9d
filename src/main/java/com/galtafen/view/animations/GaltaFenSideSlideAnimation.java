/*
 * Builds an entry animation that slides a view in from 400 pixels to its left while fading it in,
 * both over 500 ms. Each instance holds only a two-int coordinate array, taken from the display
 * center when built from an Activity. That array is what the Parcel constructor reads and
 * writeToParcel writes, so the two must stay in step.
 */
package com.galtafen.view.animations;

import android.app.Activity;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;
import android.view.Display;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;

import com.galtafen.GaltaFen;

/**
 * This animation slides the view in from the left while fading it in
 * */
public class GaltaFenSideSlideAnimation extends GaltaFenAnimation implements Parcelable{

	/**
	 * Holds x then y in pixels when built from an Activity.
	 */
	private int[] screenCoords;
	
	public GaltaFenSideSlideAnimation(){
		super();
	}
	
	public GaltaFenSideSlideAnimation(Activity activity) {
		this(screenCenter(activity));
	}
	
	
	/**
	 * Reads the array in the same int-array form that writeToParcel writes.
	 */
	public GaltaFenSideSlideAnimation( Parcel source) {
		screenCoords = source.createIntArray();
	}
	
	   
	public GaltaFenSideSlideAnimation( int[] coords) {
		screenCoords = coords;
	}


	/**
	 * Get the center of the screen and send it 
	 * in a position relative to the activity context
	 * */
	private static int[] screenCenter(Activity activity) {
		Display display = activity.getWindowManager().getDefaultDisplay(); 
		int[] coords = new int[2];
		// Integer division rounds down, so a 1081-pixel-wide display gives an x of 540.
		int centerX = display.getWidth()/2;  
		int centerY= display.getHeight()/2; 
		if(GaltaFen.verbose)
			Log.i("GaltaFenTestAnimation","centerX , centerY "+centerX+" "+centerY);
		coords[0] = centerX; coords[1] = centerY ;
		return coords;
	}

	
	public static final AnimationSet slideAnimation(int[] coords){
	 //Slide in from the left
	 TranslateAnimation translation = new TranslateAnimation(-400, 0, 0, 0);
	 translation.setInterpolator(new LinearInterpolator());
	 // The offset moves from -400 to 0 pixels relative to the view, so the slide ends at the
	 // view's laid-out position.
	 translation.setDuration(500);
	
	 //Fade in at the same time
     AlphaAnimation anim = new AlphaAnimation(0f, 1f);
     anim.setDuration(500);
     anim.setInterpolator(new AccelerateInterpolator());
             
     // Passing true makes every child use this set's LinearInterpolator in place of the
     // interpolator set on that child.
     AnimationSet rootSet = new AnimationSet( true );
     rootSet.setInterpolator(new LinearInterpolator());
	 rootSet.addAnimation( translation );
	 rootSet.addAnimation( anim );
	 
	 return rootSet;
	}


	public int describeContents() {
		return 0;
	}

	public int[] getScreenChoords(){
		return screenCoords;
	}

    public static final Parcelable.Creator CREATOR = new GaltaFenSideSlideAnimationCreator();
      
	/* (non-Javadoc)
	 * @see android.os.Parcelable#writeToParcel(android.os.Parcel, int)
	 */
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeIntArray(screenCoords);
	}
}
