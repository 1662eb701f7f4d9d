package com.galtafen;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ProgressBar;

import com.galtafen.model.RequestGuard;
import com.galtafen.model.GaltaFenAdType;
import com.galtafen.model.GaltaFenSponsoredBy;
import com.galtafen.view.OfferPopupActivity;
import com.galtafen.view.OfferWallActivity;
import com.galtafen.view.SponsoredByDialogActivity;
import com.galtafen.view.animations.GaltaFenAnimation;
import com.galtafen.view.animations.GaltaFenRotateAnimation;

/**
 * Static-only entry point for the SDK. Each public call validates its inputs and defers through
 * initInternal while the SDK is uninitialised. Errors go either to the global event listener or to
 * the call's own listener.
 */
public class GaltaFen {
	/**
	 * While false, entry points run initInternal with a listener carrying the call's arguments
	 * instead of sending the request directly.
	 */
	static  boolean initialized = false;
	/**
	 * Gates the Log.i tracing in this class.
	 */
	public static boolean verbose = false;
	public static boolean staging = false;
	/**
	 * Evaluates to "Android-1.2.5-Mercury".
	 */
	static final String version = String.format("%s-%s-%s", "Android", "1.2.5", "Mercury");
	/**
	 * May be null; every use in this class is null-checked.
	 */
	static GaltaFenEventListener eventListener;
	
	public static final String TAG = "GaltaFen";

	
	
	/**
	 * Not instantiable; all members are static.
	 */
	private GaltaFen() {
		
	}
	
		
	/**
	 * Shows the offer popup to a user
	 * @param _appId The AppId provided by GaltaFen
	 */
	public static void showPopup(Activity parentActivity, String _appId){
		// Defaults to AUTO_SELECT with no custom animation.
		showPopup(parentActivity, null, _appId, null, null, null, null, GaltaFenAdType.AUTO_SELECT);
	}
	
	/**
	 * Shows the offer popup to a user
	 * @param _appId The AppId provided by GaltaFen
	 * @param adType The type of ad to show
	 */
	public static void showPopup(Activity parentActivity, String _appId, GaltaFenAdType adType){
		showPopup(parentActivity, null, _appId, null, null, null, null, adType);
	}
	
	/**
	 * Shows the offer popup to a user
	 * @param parentActivity The parent activity the offer should appear over
	 * @param _appId The AppId provided by GaltaFen
	 * @param _clientId your userID
	 */
	public static void showPopup(Activity parentActivity, String _appId, String _clientId){
		showPopup(parentActivity, null, _appId, _clientId, null, null, null, GaltaFenAdType.AUTO_SELECT);
	}
	
	/**
	 * Shows the offer popup to a user
	 * @param parentActivity The parent activity the offer should appear over
	 * @param _appId The AppId provided by GaltaFen
	 * @param _clientId your userID
	 * @param adType The type of ad to show
	 */
	public static void showPopup(Activity parentActivity, String _appId, String _clientId, GaltaFenAdType adType){
		showPopup(parentActivity, null, _appId, _clientId, null, null, null, adType);
	}


	/**
	 * Shows the offer popup to a user
	 * @param parentActivity The parent activity the offer should appear over
	 * @param _appId The AppId provided by GaltaFen
	 * @param _clientId your userID
	 * @param customAnimation The animation to use. A 'null' value defaults to the GaltaFenRotateAnimation.
	 */
	public static void showPopup(Activity parentActivity, String _appId, String _clientId, GaltaFenAnimation customAnimation){
		showPopup(parentActivity, customAnimation, _appId, _clientId, null, null, null, GaltaFenAdType.AUTO_SELECT);
	}
	
	/**
	 * Shows the offer popup to a user
	 * @param parentActivity The parent activity the offer should appear over
	 * @param _appId The AppId provided by GaltaFen
	 * @param _clientId your userID
	 * @param _userStatus The user's status
	 * @param _level The user's level
	 * @param adType The type of ad to show
	 */
	public static void showPopup(Activity parentActivity, String _appId, String _clientId, String _userStatus, String _level, GaltaFenAdType adType){
		// This overload sends null custom params.
		showPopup(parentActivity, null, _appId, _clientId, null, _userStatus, _level, adType);
	}
	
	/**
	 * Shows the offer popup to a user
	 * @param parentActivity The parent activity the offer should appear over
	 * @param customAnimation The animation to use. A 'null' value defaults to the GaltaFenRotateAnimation.
	 * @param _appId The AppId provided by GaltaFen
	 * @param _clientId your userID
	 * @param _customParams Custom parameters to pass along with the request
	 */
	public static void showPopup(Activity parentActivity, GaltaFenAnimation customAnimation, String _appId, String _clientId, String _customParams){
		showPopup(parentActivity, customAnimation, _appId, _clientId, _customParams, null, null, GaltaFenAdType.AUTO_SELECT);
	}
	
	/**
	 * Shows the offer popup to a user
	 * @param parentActivity The parent activity the offer should appear over
	 * @param customAnimation The animation to use. A 'null' value defaults to the GaltaFenRotateAnimation.
	 * @param _appId The AppId provided by GaltaFen
	 * @param _clientId your userID
	 * @param _customParams Custom parameters to pass along with the request
	 * @param _userStatus The user's status
	 * @param _level The user's level
	 */
	public static void showPopup(Activity parentActivity, GaltaFenAnimation customAnimation, String _appId, String _clientId, String _customParams, String _userStatus, String _level){
		showPopup(parentActivity, customAnimation, _appId, _clientId, _customParams, _userStatus, _level, GaltaFenAdType.AUTO_SELECT);
	}
	
	/**
	 * Shows the offer popup to a user
	 * @param parentActivity The parent activity the offer should appear over
	 * @param customAnimation The animation to use. A 'null' value defaults to the GaltaFenRotateAnimation.
	 * @param _appId The AppId provided by GaltaFen
	 * @param _clientId your userID
	 * @param _customParams Custom parameters to pass along with the request
	 * @param _userStatus The user's status
	 * @param _level The user's level
	 * @param adType The type of ad to show
	 */
	public static void showPopup(Activity parentActivity, GaltaFenAnimation customAnimation, String _appId, String _clientId, String _customParams, String _userStatus, String _level, GaltaFenAdType adType){
		// Every showPopup overload ends here; true selects POPUP_URL in requestPopup.
		showPopupInternal(parentActivity, customAnimation, _appId, _clientId, _customParams, _userStatus, _level, adType, true);
	}
	
	/**
	 * Shows a Non-Incentivised Offer Popup to the user.
	 * @param parentActivity The parent activity the offer should appear over
	 * @param _appId The app id provided by GaltaFen
	 */
	public static void showNonIncentivisedPopup(Activity parentActivity, String _appId){
		showNonIncentivisedPopup(parentActivity, null, _appId, null, null, null, null, GaltaFenAdType.AUTO_SELECT);
	}

	/**
	 * Shows a Non-Incentivised Offer Popup to the user.
	 * @param parentActivity The parent activity the offer should appear over
	 * @param _appId The app id provided by GaltaFen
	 * @param adType The type of ad to show
	 */
	public static void showNonIncentivisedPopup(Activity parentActivity, String _appId, GaltaFenAdType adType){
		showNonIncentivisedPopup(parentActivity, null, _appId, null, null, null, null, adType);
	}
	
	/**
	 * Shows a Non-Incentivised Offer Popup to the user.
	 * @param parentActivity The parent activity the offer should appear over
	 * @param _appId The AppId provided by GaltaFen
	 * @param _clientId Your UserID
	 */
	public static void showNonIncentivisedPopup(Activity parentActivity, String _appId, String _clientId){
		showNonIncentivisedPopup(parentActivity, null, _appId, _clientId, null, null, null, GaltaFenAdType.AUTO_SELECT);
	}
	
	/**
	 * Shows a Non-Incentivised Offer Popup to the user.
	 * @param parentActivity The parent activity the offer should appear over
	 * @param _appId The AppId provided by GaltaFen
	 * @param _clientId Your UserID
	 * @param customAnimation The animation to use. A 'null' value defaults to the GaltaFenRotateAnimation.
	 */
	public static void showNonIncentivisedPopup(Activity parentActivity, String _appId, String _clientId, GaltaFenAnimation customAnimation){
		showNonIncentivisedPopup(parentActivity, customAnimation, _appId, _clientId, null, null, null, GaltaFenAdType.AUTO_SELECT);
	}
	
	/**
	 * Shows a Non-Incentivised Offer Popup to the user.
	 * @param parentActivity The parent activity the offer should appear over
	 * @param _appId The AppId provided by GaltaFen
	 * @param _clientId Your UserID
	 * @param adType The type of ad to show
	 */
	public static void showNonIncentivisedPopup(Activity parentActivity, String _appId, String _clientId, GaltaFenAdType adType){
		showNonIncentivisedPopup(parentActivity, null, _appId, _clientId, null, null, null, adType);
	}
	
	/**
	 * Shows a Non-Incentivised Offer Popup to the user.
	 * @param parentActivity The parent activity the offer should appear over
	 * @param _appId The AppId provided by GaltaFen
	 * @param _clientId your userID
	 * @param _userStatus The user's status
	 * @param _level The user's level
	 * @param adType The type of ad to show
	 */
	public static void showNonIncentivisedPopup(Activity parentActivity, String _appId, String _clientId, String _userStatus, String _level, GaltaFenAdType adType){
		showNonIncentivisedPopup(parentActivity, null, _appId, _clientId, null, _userStatus, _level, adType);
	}

	/**
	 * Shows a Non-Incentivised Offer Popup to the user.
	 * @param parentActivity The parent activity the offer should appear over
	 * @param customAnimation The animation to use. A 'null' value defaults to the GaltaFenRotateAnimation.
	 * @param _appId The AppId provided by GaltaFen
	 * @param _clientId Your UserID
	 * @param _customParams Custom parameters to pass along with the request
	 */
	public static void showNonIncentivisedPopup(Activity parentActivity, GaltaFenAnimation customAnimation, String _appId, String _clientId, String _customParams){
		showNonIncentivisedPopup(parentActivity, customAnimation, _appId, _clientId, _customParams, null, null, GaltaFenAdType.AUTO_SELECT);
	}


	/**
	 * Shows a Non-Incentivised Offer Popup to the user.
	 * @param parentActivity The parent activity the offer should appear over
	 * @param customAnimation The animation to use. A 'null' value defaults to the GaltaFenRotateAnimation.
	 * @param _appId The AppId provided by GaltaFen
	 * @param _clientId Your UserID
	 * @param _customParams Custom parameters to pass along with the request
	 * @param _userStatus The user's status
	 * @param _level The user's level
	 */
	public static void showNonIncentivisedPopup(Activity parentActivity, GaltaFenAnimation customAnimation, String _appId, String _clientId, String _customParams, String _userStatus, String _level){
		showNonIncentivisedPopup(parentActivity, customAnimation, _appId, _clientId, _customParams, _userStatus, _level, GaltaFenAdType.AUTO_SELECT);
	}
	
	/**
	 * Shows a Non-Incentivised Offer Popup to the user.
	 * @param parentActivity The parent activity the offer should appear over
	 * @param customAnimation The animation to use. A 'null' value defaults to the GaltaFenRotateAnimation.
	 * @param _appId The AppId provided by GaltaFen
	 * @param _clientId Your UserID
	 * @param _customParams Custom parameters to pass along with the request
	 * @param _userStatus The user's status
	 * @param _level The user's level
	 * @param adType The type of ad to show
	 */
	public static void showNonIncentivisedPopup(Activity parentActivity, GaltaFenAnimation customAnimation, String _appId, String _clientId, String _customParams, String _userStatus, String _level, GaltaFenAdType adType){
		// Every showNonIncentivisedPopup overload ends here; false selects
		// NON_INCENTIVISED_POPUP_URL in requestPopup.
		showPopupInternal(parentActivity, customAnimation, _appId, _clientId, _customParams, _userStatus, _level, adType, false);
	}
	
	/**
	 * Returns the listener that receives events from the SDK
	 * @return The event listener set by the developer
	 */
	public static GaltaFenEventListener getEventListener() {
		return eventListener;
	}
	
	/**
	 * Creates a request to get how many points an AppId/UserId combination
	 * has earned.
	 * @param parentActivity The parent activity
	 * @param _appId The AppId provided by GaltaFen
	 * @param _secretKey The secret key for your application
	 * @param pointsListener A callback to retrieve the points or error that occurred while retrieving the points
	 */
	public static void getPoints(Activity parentActivity, String _appId, String _secretKey, GaltaFenGetPointsListener pointsListener){
		getPointsInternal(parentActivity, _appId, null, _secretKey, pointsListener);
	}
	
	/**
	 * Creates a request to get how many points an AppId/UserId combination
	 * has earned.
	 * @param parentActivity The parent activity
	 * @param _appId The AppId provided by GaltaFen
	 * @param _clientId Your UserID
	 * @param _secretKey The secret key for your application
	 * @param pointsListener A callback to retrieve the points or error that occurred while retrieving the points
	 */
	public static void getPoints(Activity parentActivity, String _appId, String _clientId, String _secretKey, GaltaFenGetPointsListener pointsListener){
		getPointsInternal(parentActivity, _appId, _clientId, _secretKey, pointsListener);
	}
	
	
	/**
	 * Creates a request to get a sponsored-by offer.
	 * @param parentActivity The parent activity
	 * @param _appId The AppId provided by GaltaFen
	 * @param _sponsoredByListener A callback to retrieve the result or error of the request
	 * @param _showDefaultIfNoAdsFound Whether to show the default dialog if no ads are found
	 */
	public static void getSponsoredBy(Activity parentActivity, String _appId, GaltaFenSposnoredByListener _sponsoredByListener, boolean _showDefaultIfNoAdsFound){
		getSponsoredByInternal(parentActivity, _appId, null, null, null, null, _sponsoredByListener, _showDefaultIfNoAdsFound);
	}
	
	
	/**
	 * Creates a request to get a sponsored-by offer.
	 * @param parentActivity The parent activity
	 * @param _appId The AppId provided by GaltaFen
	 * @param _clientId Your UserID
	 * @param _sponsoredByListener A callback to retrieve the result or error of the request
	 * @param _showDefaultIfNoAdsFound Whether to show the default dialog if no ads are found
	 */
	public static void getSponsoredBy(Activity parentActivity, String _appId, String _clientId, GaltaFenSposnoredByListener _sponsoredByListener, boolean _showDefaultIfNoAdsFound){
		getSponsoredByInternal(parentActivity, _appId, _clientId, null, null, null, _sponsoredByListener, _showDefaultIfNoAdsFound);
	}
	
	/**
	 * Creates a request to get a sponsored-by offer.
	 * @param parentActivity The parent activity
	 * @param _appId The AppId provided by GaltaFen
	 * @param _clientId Your UserID
	 * @param _customParams The custom params that are passed through
	 * @param _sponsoredByListener A callback to retrieve the result or error of the request
	 * @param _showDefaultIfNoAdsFound Whether to show the default dialog if no ads are found
	 */
	public static void getSponsoredBy(Activity parentActivity, String _appId, String _clientId, String _customParams, GaltaFenSposnoredByListener _sponsoredByListener, boolean _showDefaultIfNoAdsFound){
		getSponsoredByInternal(parentActivity, _appId, _clientId, _customParams, null, null, _sponsoredByListener, _showDefaultIfNoAdsFound);
	}
	
	/**
	 * Creates a request to get a sponsored-by offer.
	 * @param parentActivity The parent activity
	 * @param _appId The AppId provided by GaltaFen
	 * @param _clientId Your UserID
	 * @param _userStatus The user's status
	 * @param _level The user's level
	 * @param _sponsoredByListener A callback to retrieve the result or error of the request
	 * @param _showDefaultIfNoAdsFound Whether to show the default dialog if no ads are found
	 */
	public static void getSponsoredBy(Activity parentActivity, String _appId, String _clientId, String _userStatus, String _level, GaltaFenSposnoredByListener _sponsoredByListener, boolean _showDefaultIfNoAdsFound){
		getSponsoredByInternal(parentActivity, _appId, _clientId, null, _userStatus, _level, _sponsoredByListener, _showDefaultIfNoAdsFound);
	}

	/**
	 * Creates a request to get a sponsored-by offer.
	 * @param parentActivity The parent activity
	 * @param _appId The AppId provided by GaltaFen
	 * @param _clientId Your UserID
	 * @param _customParams The custom params that are passed through
	 * @param _userStatus The user's status
	 * @param _level The user's level
	 * @param _sponsoredByListener A callback to retrieve the result or error of the request
	 * @param _showDefaultIfNoAdsFound Whether to show the default dialog if no ads are found
	 */
	public static void getSponsoredBy(Activity parentActivity, String _appId, String _clientId, String _customParams, String _userStatus, String _level, GaltaFenSposnoredByListener _sponsoredByListener, boolean _showDefaultIfNoAdsFound){
		getSponsoredByInternal(parentActivity, _appId, _clientId, _customParams, _userStatus, _level, _sponsoredByListener, _showDefaultIfNoAdsFound);
	}
	
	/**
	 * Shows the offer wall
	 * @param parentActivity The parent activity the offers should appear over
	 * @param _appId The AppId provided by GaltaFen
	 */
	public static void showOffers(Activity parentActivity, String _appId){
		showOffers(parentActivity, _appId, null, null, null, null);		
	}
	
	/**
	 * Shows the offer wall
	 * @param parentActivity The parent activity the offers should appear over
	 * @param _appId The AppId provided by GaltaFen
	 * @param _clientId your userID
	 */
	public static void showOffers(Activity parentActivity, String _appId, String _clientId){
		showOffers(parentActivity, _appId, _clientId, null, null, null);		
	}
	
	/**
	 * Shows the offer wall
	 * @param parentActivity The parent activity the offers should appear over
	 * @param _appId The AppId provided by GaltaFen
	 * @param _clientId Your userID
	 * @param _userStatus The user's status
	 * @param _level The user's level
	 */
	public static void showOffers(Activity parentActivity, String _appId, String _clientId, String _userStatus, String _level){
		showOffers(parentActivity, _appId, _clientId, null, _userStatus, _level);		
	}

	/**
	 * Shows the offer wall
	 * @param parentActivity The parent activity the offers should appear over
	 * @param _appId The AppId provided by GaltaFen
	 * @param _clientId Your userID
	 * @param _customParams Custom parameters to pass along with the request
	 * @param _userStatus The user's status
	 * @param _level The user's level
	 */
	public static void showOffers(Activity parentActivity, String _appId, String _clientId, String _customParams, String _userStatus, String _level){
		// Progress is shown before validation, and the invalid-app branch hides it again before
		// returning.
		DisplayUtils.showProgress(parentActivity);
		
		if (_appId == null || _appId.isEmpty()){
			if (GaltaFen.getEventListener() != null){
				GaltaFen.getEventListener().onError(GaltaFenError.API_ERROR_INVALID_APP);
			}
			DisplayUtils.hideProgress();
			return;
		}
		
		// When uninitialised, the arguments are handed to the init listener instead of opening the
		// wall now.
		if(!initialized){
			initInternal(parentActivity, new OfferWallInitListener(parentActivity, _appId, _clientId, _customParams, _userStatus, _level));
		}
		else{
			startOfferWall(parentActivity, _appId, _clientId, _customParams, _userStatus, _level);
		}		
	}
	
	/**
	 * Shows the offer of a sponsored-by object
	 * @param parentActivity The parent activity the offer should appear over
	 * @param _appId The AppId provided by GaltaFen
	 * @param _mSponsoredBy An object containing the sponsored by details
	 */
	public static void showSponsoredBy(Activity parentActivity, String _appId, GaltaFenSponsoredBy _mSponsoredBy){
		showSponsoredByInternal(parentActivity, _appId, null, _mSponsoredBy);
	}
	
	/**
	 * Shows the offer of a sponsored-by object
	 * @param parentActivity The parent activity the offer should appear over
	 * @param _appId The AppId provided by GaltaFen
	 * @param _clientId Can be left 'null' if there is no client id
	 * @param _mSponsoredBy An object containing the sponsored by details
	 */
	public static void showSponsoredBy(Activity parentActivity, String _appId, String _clientId, GaltaFenSponsoredBy _mSponsoredBy){
		showSponsoredByInternal(parentActivity, _appId, _clientId, _mSponsoredBy);
	}
	
	/**
	 * Shows the offer of a sponsored-by object
	 * @param parentActivity The parent activity the offer should appear over
	 * @param _appId The AppId provided by GaltaFen
	 * @param _clientId Can be left 'null' if there is no client id
	 * @param _userStatus The user's status
	 * @param _level The user's level
	 * @param _mSponsoredBy An object containing the sponsored by details
	 */	
	public static void showSponsoredBy(Activity parentActivity, String _appId, String _clientId, String _userStatus, String _level, GaltaFenSponsoredBy _mSponsoredBy){
		showSponsoredByInternal(parentActivity, _appId, _clientId, _mSponsoredBy);
	}
	
	/**
	 * Shows the offer of a sponsored-by object
	 * @param parentActivity The parent activity the offer should appear over
	 * @param _appId The AppId provided by GaltaFen
	 * @param _clientId Can be left 'null' if there is no client id
	 * @param _customParams Custom parameters
	 * @param _userStatus The user's status
	 * @param _level The user's level
	 * @param _mSponsoredBy An object containing the sponsored by details
	 */
	public static void showSponsoredBy(Activity parentActivity, String _appId, String _clientId, String _customParams, String _userStatus, String _level, GaltaFenSponsoredBy _mSponsoredBy){
		showSponsoredByInternal(parentActivity, _appId, _clientId, _mSponsoredBy);
	}
	
	/**
	 * Shows the offer of a sponsored-by object
	 * @param parentActivity The parent activity the offer should appear over
	 * @param _appId The AppId provided by GaltaFen
	 * @param _clientId Can be left 'null' if there is no client id
	 * @param _customParam Custom parameters
	 * @param _mSponsoredBy An object containing the sponsored by details
	 */
	public static void showSponsoredBy(Activity parentActivity, String _appId, String _clientId, String _customParam, GaltaFenSponsoredBy _mSponsoredBy){
		showSponsoredByInternal(parentActivity, _appId, _clientId, _mSponsoredBy);
	}
	
	/**
	 * Initialises the SDK
	 * @param context A context of the application
	 * @param eventListener Receives events from the SDK
	 */
	public static void init(Context context, final GaltaFenEventListener eventListener){
		// The listener is stored before initInternal runs, so getEventListener already returns it
		// during initialisation.
		GaltaFen.eventListener = eventListener;
		initInternal(context, new EventInitListener(eventListener));
	}
	
	/**
	 * Returns the version of the SDK
	 * @return The version number of the SDK
	 */
	public static String getVersion() {
		return version;
	}
		
	/**
	 * Sets the event listener to retrieve callbacks from the SDK
	 */
	public static void setEventListener(GaltaFenEventListener anEventListener) {
		// Replaces the listener without initialising the SDK.
		eventListener = anEventListener;
	}
	
	
	private static void showPopupInternal(Activity parentActivity, GaltaFenAnimation customAnimation,
			String _appId, String _clientId, String _customParams, String _userStatus, String _level, GaltaFenAdType adType, boolean incentive){
		// Progress is shown before validation, and each failure below hides it before returning.
		DisplayUtils.showProgress(parentActivity);
		
		if (_appId == null || _appId.isEmpty()){
			DisplayUtils.hideProgress();
			if (eventListener != null) {
				eventListener.onError(GaltaFenError.API_ERROR_INVALID_APP);
			}
			return;
		}
		
		// When uninitialised, the full request is handed to the init listener instead of being
		// sent now.
		if (!initialized) {
			initInternal(parentActivity, new PopupInitListener(parentActivity, customAnimation, adType, _appId, _clientId, _customParams, _userStatus, _level, incentive));
		}
		else{
			showInitializedPopup(parentActivity, customAnimation, adType, _appId, _clientId, _customParams, _userStatus, _level, incentive);
		}
	}
	
	private static void showSponsoredByInternal(Activity parentActivity, String _appId, String _clientId, GaltaFenSponsoredBy _mSponsoredBy){
		// A null sponsored-by object is reported through the global event listener. No progress
		// indicator has been shown yet, so none needs hiding.
		if (_mSponsoredBy == null) {
			if (eventListener != null) {
				eventListener.onError(GaltaFenError.ERROR_SPONSORED_BY_OBJECT_INVALID);
			}
			return;
		}
		
		// When uninitialised, a ProgressDialog with null title and message is shown and handed to
		// the init listener. Nothing in this method dismisses it.
		if (!initialized) {
			ProgressDialog progressDialog = ProgressDialog.show(parentActivity, null, null);
			 
	        // A bare spinner replaces the dialog's default layout.
	        ProgressBar progressBar = new ProgressBar(parentActivity);
	        progressDialog.setContentView(progressBar);
			initInternal(parentActivity, new ShowSponsoredByInitListener(progressDialog, parentActivity, _appId, _clientId,  _mSponsoredBy));
		}
		else{
			// The ad type is sent as its ordinal, so reordering the GaltaFenAdType constants
			// changes the conversionType value the popup receives.
			startOfferPopup(parentActivity, null, _appId, _clientId, _mSponsoredBy.getClickUrl(), _mSponsoredBy.getAdType().ordinal());
		}
	}
	
	private static void getPointsInternal(Activity parentActivity, String _appId, String _clientId, String _secretKey, GaltaFenGetPointsListener pointsListener){
		// only one points request may run at a time
		if (RequestGuard.running) {
			// A refused request gets the error on its own listener and leaves the guard untouched,
			// because the request already running still holds it.
			pointsListener.onError(GaltaFenError.API_ERRROR_ALREADY_RUNNING);
			return;
		}
		// The guard is set before validation, so every early exit below must call
		// RequestGuard.finish(), or later points requests are refused with
		// API_ERRROR_ALREADY_RUNNING.
		RequestGuard.start();
		
		// App id and connectivity errors go to the global event listener, not to pointsListener.
		if (_appId == null || _appId.isEmpty()){
			DisplayUtils.hideProgress();
			if (eventListener != null) {
				eventListener.onError(GaltaFenError.API_ERROR_INVALID_APP);
			}
			RequestGuard.finish();
		} else if ("NO_CONNECTION".equalsIgnoreCase(NetworkUtils.getConnectionType(parentActivity))) {
			DisplayUtils.hideProgress();
			if (eventListener != null) {
				eventListener.onError(GaltaFenError.API_ERROR_NO_INTERNET_CONNECTION);
			}
			RequestGuard.finish();
		} else if (!initialized) {
			// On this path the guard stays set while initialisation runs.
			initInternal(parentActivity, new PointsInitListener(parentActivity, _appId, _clientId, _secretKey, pointsListener));
		} else {
			RequestGuard.requestPoints(parentActivity, _appId, _clientId, _secretKey, pointsListener);
		}
	}
		
	private static void getSponsoredByInternal(Activity parentActivity, String _appId, String _clientId, String _customParams, String _userStatus, String _level, GaltaFenSposnoredByListener _sponsoredByListener, boolean _showDefaultIfNoAdsFound){
		DisplayUtils.showProgress(parentActivity);
		
		// Connectivity is checked before the app id here, the reverse of showPopupInternal. Both
		// errors go only to the sponsored-by listener and are dropped if it is null.
		if (NetworkUtils.getConnectionType(parentActivity).equalsIgnoreCase("NO_CONNECTION")){
			DisplayUtils.hideProgress();
			if (_sponsoredByListener != null) {
				_sponsoredByListener.onError(GaltaFenError.API_ERROR_NO_INTERNET_CONNECTION);
			}
		} else if (TextUtils.isEmpty(_appId)) {
			DisplayUtils.hideProgress();
			if (_sponsoredByListener != null) {
				_sponsoredByListener.onError(GaltaFenError.API_ERROR_INVALID_APP);
			}
		} else if (!initialized) {
			initInternal(parentActivity, new SponsoredByInitListener(parentActivity, _appId, _clientId, _customParams, _userStatus, _level, _sponsoredByListener, _showDefaultIfNoAdsFound));
		} else {
			requestAdvertiserId(parentActivity, _appId, _clientId, _customParams, _userStatus, _level, _sponsoredByListener, _showDefaultIfNoAdsFound);
		}
	}
	
	
	static void startOfferPopup(Activity parentActivity, GaltaFenAnimation customAnimation, String _appId, String _clientId, String _clickUrl, int typeCode){
				
		Intent intent = new Intent(parentActivity, OfferPopupActivity.class);
		Bundle extras = new Bundle();
		extras.putString("clickURL", _clickUrl);
		extras.putInt("conversionType", typeCode);
		// These are the same APP_ID_EXTRA and CLIENT_ID_EXTRA keys used by the offer wall and
		// sponsored-by launchers.
		extras.putString("APP_ID_EXTRA", _appId);
		extras.putString("CLIENT_ID_EXTRA", _clientId);
		
		// A null animation falls back to a new GaltaFenRotateAnimation, so ANIMATION_EXTRA is
		// always set.
		if (customAnimation != null){
			extras.putParcelable("ANIMATION_EXTRA", customAnimation);
		} else {
			extras.putParcelable("ANIMATION_EXTRA", new GaltaFenRotateAnimation(parentActivity));
		}
		
		intent.putExtras(extras);	
		parentActivity.startActivity(intent);
	}
	
	static void showSponsoredByDialog(Activity parentActivity, GaltaFenAnimation customAnimation, String _appId, String _clientId, String _customParams,
			String _userStatus, String _level, GaltaFenSponsoredBy _mSponsoredBy, Bitmap brandImage){
		Intent intent = new Intent(parentActivity, SponsoredByDialogActivity.class);
		Bundle extras = new Bundle();
		// the dialog always uses the rotating animation
		extras.putParcelable("ANIMATION_EXTRA", new GaltaFenRotateAnimation(parentActivity));
		extras.putString("APP_ID_EXTRA", _appId);
		extras.putString("CLIENT_ID_EXTRA", _clientId);
		extras.putString("CUSTOM_PARAMS_EXTRA", _customParams);
		extras.putString("USR_STAT_EXTRA", _userStatus);
		extras.putString("LEVEL_EXTRA", _level);
		extras.putParcelable("SPONSORED_BY_OBJ_EXTRA", _mSponsoredBy);
		// The bitmap travels inside the intent, so its size counts against the Binder transaction
		// limit.
		extras.putParcelable("SPONSORED_BY_BRAND_IMG_EXTRA", brandImage);
		intent.putExtras(extras);
		parentActivity.startActivity(intent);
	}
	
	static void openDefaultSponsoredByDialog(Activity parentActivity, String _appId, String _clientId, String _customParams,
			String _userStatus, String _level, GaltaFenSponsoredBy _mSponsoredBy){
		if (verbose) {
			Log.i(TAG, "entered openDefaultSponsoredByDialog");
		}
		// _mSponsoredBy must be non-null, since its image URL is read here to start the task.
		new SponsoredByImageTask(parentActivity, _appId, _clientId, _customParams, _userStatus, _level, _mSponsoredBy).execute(_mSponsoredBy.getImageUrl());
	}
	
	/**
	 * The parameter order differs from the other helpers: custom params and advertiser id come
	 * before the client id. All are Strings, so a swapped argument still compiles.
	 */
	static void openOfferWall(Activity parentActivity, String _appId, String _customParams, String _advertiserId, String _clientId,
			String _userStatus, String _level){
		Intent intent = new Intent(parentActivity, OfferWallActivity.class);
		intent.putExtra("APP_ID_EXTRA", _appId);
		intent.putExtra("CLIENT_ID_EXTRA", _clientId);
		intent.putExtra("ADVERTISER_ID_EXTRA", _advertiserId);
		intent.putExtra("CUSTOM_PARAMS_EXTRA", _customParams);
		intent.putExtra("USR_STAT_EXTRA", _userStatus);
		intent.putExtra("LEVEL_EXTRA", _level);
		parentActivity.startActivity(intent);
	}
	
	/**
	 * Only null selects the default id; an empty string passes through unchanged.
	 */
	static String getClientIdOrDefault(Context context, String _clientId){
		return _clientId == null ? DisplayUtils.getDefaultClientId(context) : _clientId;
	}
	
	static void showOptOutAlert(Activity parentActivity){
		// Each lookup gets the built-in default for the same key as its fallback argument.
		DisplayUtils.showAlert(parentActivity, Localisations.get("OPT_OUT_TITLE", Localisations.getDefault("OPT_OUT_TITLE")),
				Localisations.get("ANDROID_OPT_OUT_TEXT", Localisations.getDefault("ANDROID_OPT_OUT_TEXT")),
				Localisations.get("OK", Localisations.getDefault("OK")));
	}
	
	/**
	 * countType is 1 for popups and 2 for offers, as passed by countPopups and countOffers.
	 */
	static void requestCount(Activity parentActivity, int countType, GaltaFenAdType adType, String _appId, String _advertiserId,
			GaltaFenCountListener countListener, String _customParams, String _clientId, String _userStatus, String _level){
		// The ad type takes precedence over countType. VIDEO and APP_INSTALL send their own names.
		// Otherwise a popup count (1) sends "APP_INSTALL_VIDEO" and an offer count (2) sends null.
		// For example, countPopups with AUTO_SELECT sends "APP_INSTALL_VIDEO", while countOffers
		// sends null.
		String typeName = null;
		if (adType == GaltaFenAdType.VIDEO) {
			typeName = "VIDEO";
		} else if (adType == GaltaFenAdType.APP_INSTALL) {
			typeName = "APP_INSTALL";
		} else if (countType == 1) {
			typeName = "APP_INSTALL_VIDEO";
		}
		String finalUrl = DisplayUtils.getFinalAdRequestUrl(DisplayUtils.COUNT_URL, typeName, _appId, _clientId, _advertiserId, _userStatus, _level, _customParams, null);
		if (verbose) {
			Log.i(TAG, "internalGetCountForAdType finalURL: " + finalUrl);
		}
		NetworkUtils.doGetJSON(parentActivity, finalUrl, new CountResponseHandler(countType, countListener));
	}
	
	static void requestPopup(Activity parentActivity, GaltaFenAnimation customAnimation, GaltaFenAdType adType, String _appId, String _clientId,
			String _advertiserId, String _customParams, String _userStatus, String _level, boolean isIncentive){
		// Unlike requestCount, AUTO_SELECT leaves the type name null here, with no popup-specific
		// fallback.
		String typeName = null;
		if (adType == GaltaFenAdType.VIDEO) {
			typeName = "VIDEO";
		} else if (adType == GaltaFenAdType.APP_INSTALL) {
			typeName = "APP_INSTALL";
		}
		// isIncentive picks the base URL. true (from showPopup) uses POPUP_URL, and false (from
		// showNonIncentivisedPopup) uses NON_INCENTIVISED_POPUP_URL.
		String finalUrl = DisplayUtils.getFinalAdRequestUrl(isIncentive ? DisplayUtils.POPUP_URL : DisplayUtils.NON_INCENTIVISED_POPUP_URL,
				typeName, _appId, _clientId, _advertiserId, _userStatus, _level, _customParams, null);
		if (verbose) {
			Log.i(TAG, "show single offer finalURL: " + finalUrl);
		}
		NetworkUtils.doGetJSON(parentActivity, finalUrl, new PopupResponseHandler(isIncentive, parentActivity, _appId, _clientId, customAnimation));
	}
	
	/**
	 * Here advertiser id comes before user status, and custom params come after level, unlike
	 * requestPopup. All are Strings, so a swap compiles silently.
	 */
	static void requestSponsoredBy(Activity parentActivity, String _appId, String _clientId, String _advertiserId, String _userStatus,
			String _level, String _customParams, GaltaFenSposnoredByListener _sponsoredByListener, boolean _showDefaultIfNoAdsFound){
		// getFinalAdRequestUrl takes the base URL, type name, app id, client id, advertiser id,
		// user status, level and custom params, then a last value that every call in this class
		// passes as null.
		String finalUrl = DisplayUtils.getFinalAdRequestUrl(DisplayUtils.SPONSORED_BY_URL, null, _appId, _clientId, _advertiserId, _userStatus, _level, _customParams, null);
		if (verbose) {
			Log.i(TAG, "getFinalAdRequestUrl returned: " + finalUrl);
		}
		if (verbose) {
			Log.i(TAG, "entering doGetJSON..");
		}
		NetworkUtils.doGetJSON(parentActivity, finalUrl, new SponsoredByResponseHandler(_showDefaultIfNoAdsFound, parentActivity, _appId, _clientId,
				_customParams, _userStatus, _level, _sponsoredByListener));
	}
	
	static void requestAdCount(Activity parentActivity, int adSupType, GaltaFenAdType adType, String _appId, String _clientId, String _customParams, String _userStatus, String _level, GaltaFenCountListener _countListener){
		// Offline errors go to the count listener only, so a null listener makes the failure
		// silent.
		if ("NO_CONNECTION".equalsIgnoreCase(NetworkUtils.getConnectionType(parentActivity))) {
			if (_countListener != null) {
				_countListener.onError(GaltaFenError.API_ERROR_NO_INTERNET_CONNECTION);
			}
		} else{
			// The count is not requested here; the arguments are handed to the advertiser-id
			// callback.
			AdvertiserIdProvider.fetch(parentActivity, new CountAdvertiserIdCallback(parentActivity, _clientId, adSupType, adType, _appId, _customParams, _countListener, _userStatus, _level));
		}
	}
	
	static void requestAdvertiserId(Activity parentActivity, String _appId, String _clientId, String _customParams, String _userStatus, String _level, GaltaFenSposnoredByListener _sponsoredByListener, boolean _showDefaultIfNoAdsFound){
		if (verbose) {
			Log.i(TAG, "getting AdvertiserID..");
		}
		// getSponsoredByInternal checks connectivity before calling this, so no check is repeated
		// here.
		AdvertiserIdProvider.fetch(parentActivity, new SponsoredByAdvertiserIdCallback(parentActivity, _clientId, _appId, _customParams, _userStatus, _level, _sponsoredByListener, _showDefaultIfNoAdsFound));
	}
	
	private static void initInternal(Context context, InitListener initListener) {
		if (verbose){
			Log.i(TAG, "internal init start");
		}
		
		// Offline initialisation reports API_ERROR_NO_INTERNET_CONNECTION to the init listener
		// instead of loading config.
		if ("NO_CONNECTION".equalsIgnoreCase(NetworkUtils.getConnectionType(context))){
			if (initListener != null){
				initialized = false;
			}
			initListener.onError(GaltaFenError.API_ERROR_NO_INTERNET_CONNECTION);
		} else {
			// The loader receives the application context, while ConfigLoadedCallback receives the
			// context passed in.
			ConfigLoader.load(context.getApplicationContext(), new ConfigLoadedCallback(context, initListener));
		}
	}
	
	static void startOfferWall(Activity parentActivity, String _appId, String _clientId, String _customParams,
			String _userStatus, String _level){
		
		// Offline calls report to the global event listener and open nothing.
		if ("NO_CONNECTION".equalsIgnoreCase(NetworkUtils.getConnectionType(parentActivity))){
			DisplayUtils.hideProgress();
			if (eventListener != null){
				eventListener.onError(GaltaFenError.API_ERROR_NO_INTERNET_CONNECTION);
			}
		} else {
			AdvertiserIdProvider.fetch(parentActivity, new OfferWallAdvertiserIdCallback(parentActivity, _clientId, _appId, _customParams, _userStatus, _level));
		}
	}
	
	static void showInitializedPopup(final Activity parentActivity, final GaltaFenAnimation customAnimation, final GaltaFenAdType adType, final String _appId, final String _clientId, 
			final String _customParams, final String _userStatus, final String _level, final boolean isIncentive){
		
		// Connectivity is checked before the app id, so an offline call with an empty app id
		// reports API_ERROR_NO_INTERNET_CONNECTION.
		if ("NO_CONNECTION".equalsIgnoreCase(NetworkUtils.getConnectionType(parentActivity))) {
			DisplayUtils.hideProgress();
			if (eventListener != null){
				eventListener.onError(GaltaFenError.API_ERROR_NO_INTERNET_CONNECTION);
			}
		} else if (_appId == null || _appId.isEmpty()){
			DisplayUtils.hideProgress();
			if (eventListener != null){
				eventListener.onError(GaltaFenError.API_ERROR_INVALID_APP);
			}
		} else {
			AdvertiserIdProvider.fetch(parentActivity, new PopupAdvertiserIdCallback(parentActivity, _clientId, customAnimation, adType, _appId, _customParams,_userStatus, _level, isIncentive));
		}
	}
	
	private static void countAdsInternal(Activity parentActivity, int countType, GaltaFenAdType adType, String _appId, String _clientId, String _customparam, String _userstatus, String _userlevel, GaltaFenCountListener countListener){
			
		// A null countListener is reported through the global event listener when one is set. App
		// id errors go to countListener itself.
		if (countListener == null && eventListener != null){
			eventListener.onError(GaltaFenError.API_ERROR_INVALID_COUNT_LISTENER);
		} else if (_appId == null || _appId.isEmpty()){
			if (countListener != null) {
				countListener.onError(GaltaFenError.API_ERROR_INVALID_APP);
			}
		} else if (!initialized){
			initInternal(parentActivity, new CountInitListener(parentActivity, countType, adType, _appId, _clientId, _customparam, _userstatus, _userlevel, countListener));
		} else {
			requestAdCount(parentActivity, countType, adType, _appId, _clientId, _customparam, _userstatus, _userlevel, countListener);
		}
	}
	
	/**
	 * Counts the number of offers available
	 * @param parentActivity The parent activity
	 * @param _appId The AppId provided by GaltaFen
	 * @param countListener Returns the number of ads, or an error
	 */
	public static void countOffers(Activity parentActivity, String _appId, GaltaFenCountListener countListener){
		// countType 2 marks an offer count.
		countAdsInternal(parentActivity, 2, GaltaFenAdType.AUTO_SELECT, _appId, null, null, null, null, countListener);
	}
	
	/**
	 * Counts the number of offers available
	 * @param parentActivity The parent activity
	 * @param _appId The AppId provided by GaltaFen
	 * @param _clientId Your userID
	 * @param _customParams Custom parameters to pass along with the request
	 * @param countListener Returns the number of ads, or an error
	 */
	public static void countOffers(Activity parentActivity, String _appId,String _clientId, String _customParams, GaltaFenCountListener countListener){
		countAdsInternal(parentActivity, 2, GaltaFenAdType.AUTO_SELECT, _appId, _clientId, _customParams, null, null, countListener);
	}
	
	/**
	 * Counts the number of offers available
	 * @param parentActivity The parent activity
	 * @param _appId The AppId provided by GaltaFen
	 * @param _clientId Your userID
	 * @param _customParams Custom parameters to pass along with the request
	 * @param _userstatus The user's status
	 * @param _userlevel The user's level
	 * @param countListener Returns the number of ads, or an error
	 */
	public static void countOffers(Activity parentActivity, String _appId,String _clientId, String _customParams, String _userstatus, String _userlevel, GaltaFenCountListener countListener){
		countAdsInternal(parentActivity, 2, GaltaFenAdType.AUTO_SELECT, _appId, _clientId, _customParams, _userstatus, _userlevel, countListener);
	}
	
	/**
	 * Counts the number of popups available
	 * @param parentActivity The parent activity
	 * @param type The type of ad to count
	 * @param _appId The AppId provided by GaltaFen
	 * @param _clientId Your userID
	 * @param _customParams Custom parameters to pass along with the request
	 * @param countListener Returns the number of ads, or an error
	 */
	public static void countPopups(Activity parentActivity, GaltaFenAdType type, String _appId, String _clientId, String _customParams, GaltaFenCountListener countListener){
		// countType 1 marks a popup count; with AUTO_SELECT, requestCount sends the type name
		// "APP_INSTALL_VIDEO".
		countAdsInternal(parentActivity, 1, type, _appId, _clientId, _customParams, null, null, countListener);
	}
	
	/**
	 * Counts the number of popups available
	 * @param parentActivity The parent activity
	 * @param type The type of ad to count
	 * @param _appId The AppId provided by GaltaFen
	 * @param _clientId Your userID
	 * @param _customParams Custom parameters to pass along with the request
	 * @param _userstatus The user's status
	 * @param _userlevel The user's level
	 * @param countListener Returns the number of ads, or an error
	 */
	public static void countPopups(Activity parentActivity, GaltaFenAdType type, String _appId, String _clientId, String _customParams, String _userstatus, String _userlevel, GaltaFenCountListener countListener){
		countAdsInternal(parentActivity, 1, type, _appId, _clientId, _customParams, _userstatus, _userlevel, countListener);
	}
	
	/**
	 * Counts the number of popups available
	 * @param parentActivity The parent activity
	 * @param _appId The AppId provided by GaltaFen
	 * @param countListener Returns the number of ads, or an error
	 */
	public static void countPopups(Activity parentActivity, String _appId, GaltaFenCountListener countListener){
		countAdsInternal(parentActivity, 1, GaltaFenAdType.AUTO_SELECT, _appId, null, null, null, null, countListener);
	}
		
	/**
	 * Counts the number of popups available
	 * @param parentActivity The parent activity
	 * @param _appId The AppId provided by GaltaFen
	 * @param _userstatus The user's status
	 * @param _userlevel The user's level
	 * @param countListener Returns the number of ads, or an error
	 */
	public static void countPopups(Activity parentActivity, String _appId, String _userstatus, String _userlevel, GaltaFenCountListener countListener){
		countAdsInternal(parentActivity, 1, GaltaFenAdType.AUTO_SELECT, _appId, null, null, _userstatus, _userlevel, countListener);
	}
}
