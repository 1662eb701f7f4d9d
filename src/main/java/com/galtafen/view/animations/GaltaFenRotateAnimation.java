package com.galtafen.view.animations;

import android.app.Activity;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;
import android.view.Display;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import com.galtafen.GaltaFen;

/**
 * Parcelable animation that flips the ad view in with a 3D rotation
 * around the stored screen coordinates.
 * */
public class GaltaFenRotateAnimation extends GaltaFenAnimation implements Parcelable{


	private int[] screenCoords;
	
	public GaltaFenRotateAnimation(){
		super();
	}
	
	public GaltaFenRotateAnimation(Activity activity) {
		this(screenCenter(activity));
	}
	
	
	/**
	 * Must read exactly what writeToParcel writes, one int array in the same order; a null array
	 * comes back as null.
	 */
	public GaltaFenRotateAnimation( Parcel source) {
		screenCoords = source.createIntArray();
	}
	
	   
	public GaltaFenRotateAnimation( int[] coords) {
		screenCoords = coords;
	}


	/**
	 * Get the center of the screen and send it 
	 * in a position relative to the activity context
	 * */
	private static int[] screenCenter(Activity activity) {
		Display display = activity.getWindowManager().getDefaultDisplay(); 
		int[] coords = new int[2];
		// Integer division truncates, so a 1080x1920 display gives {540, 960}, and a width of 1081
		// still gives 540.
		int centerX = display.getWidth()/2;  
		int centerY= display.getHeight()/2; 
		if(GaltaFen.verbose)
			Log.i("GaltaFenScaleAnimation","centerX , centerY "+centerX+" "+centerY);
		coords[0] = centerX; coords[1] = centerY ;
		return coords;
	}

	/** 
	 * A 3D flip from -90 to 0 degrees around the given coordinates
	 * */
	public static final AnimationSet rotateAnimation(int[] screenCoords ){
		// screenCoords needs at least two entries: index 0 is the x pivot and index 1 the y pivot.
		Rotation3DAnimation flip =
                new Rotation3DAnimation(-90, 0, screenCoords[0],screenCoords[1] , 310.0f, false);
        flip.setDuration(600);
        flip.setInterpolator(new DecelerateInterpolator());
		final AnimationSet rootSet = new AnimationSet( true );
		// Because the set shares its interpolator, this linear one replaces the decelerate
		// interpolator on the flip.
		rootSet.setInterpolator(new LinearInterpolator());
	    rootSet.addAnimation( flip );
		return rootSet;
	}


	public int describeContents() {
		return 0;
	}

	public int[] getScreenChoords(){
		return screenCoords;
	}

    /**
     * Android finds this field by the name CREATOR when rebuilding from a Parcel, so it must stay
     * public static.
     */
    public static final Parcelable.Creator CREATOR = new GaltaFenRotateAnimationCreator();

      
	/* (non-Javadoc)
	 * @see android.os.Parcelable#writeToParcel(android.os.Parcel, int)
	 */
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeIntArray(screenCoords);
	}
}
