package com.galtafen.model;

import android.util.Log;

/**
 * This enum represents the option types of advertising that a user can display
 * Requesting AUTO_SELECT or no ad type means that any ad type will be allowed to display.
 */
public enum GaltaFenAdType {
	/**
	 * Displays all ad types automatically
	 */
	AUTO_SELECT,
	
	/**
	 * Displays only purchase offers
	 */
	PURCHASE,
	
	/**
	 * Displays only offers of type free trial
	 */
    FREE_TRIAL,
    
    /**
     * Displays offers of type registration
     */
    REGISTRATION,
    
    /**
     * Displays offers of type mobile content only
     */
    MOBILE_CONTENT,
    
    /**
     * Displays offers of type video only
     */
    VIDEO,
    
    /**
     * Displays offers of type app install only (Android devices)
     */
    APP_INSTALL;
    
    public static final String TAG = "GaltaFenAdType";
    
    public static GaltaFenAdType fromOrdinal(int ordinal){
        GaltaFenAdType[] types = GaltaFenAdType.values();
        if (ordinal < 0 || ordinal >= types.length) {
            Log.w(TAG, "Unknown GaltaFenAdType ordinal: " + ordinal);
            return AUTO_SELECT;
        }
        GaltaFenAdType type = types[ordinal];
        Log.i(TAG, "GaltaFenAdType: " + type.toString());
        return type;
        
    }

	@Override
	public final String toString() {
		return name() + " " + ordinal();
	}
    
}
