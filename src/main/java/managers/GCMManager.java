package managers;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import common.F;

import engine.GameActivity;

import java.io.IOException;

public class GCMManager {
	
    /**
     * Sender ID, read from the GCM_SENDER_ID string resource.
     */
    private static String senderId;

    /**
     * Tag used on log messages.
     */
    private static final String TAG = "GCMManager";

    public static final String PROPERTY_GCM_REGISTRATION_ID = "fb_gcmRegistrationId";
    private static final String PROPERTY_REG_ID = "regIdProperty";
    private static final String PROPERTY_APP_VERSION = "appVersionProperty";
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    private static final int MANUAL_VERSION_INCREMENT = 1;

    private GoogleCloudMessaging gcm;

    private String regid;
    
    public static GCMManager instance;
    
    public static void initSafe() {
    	init(false);
    }
    
    public static void init() {
    	init(true);
    }
    
    private static void init(boolean showDialogWarning) {
    	if (instance==null||senderId==null) {
    		F.debug(TAG, "init()");
    		senderId = GameActivity.string("GCM_SENDER_ID");
    		if (senderId==null||senderId.trim().equals("")) {
    			F.debug(TAG, "!!! GCM_SENDER_ID == NULL !!!");
    		}
    		instance = new GCMManager(showDialogWarning);
    	}
    }
    
    protected GCMManager(boolean showDialogWarning) {
        // Check device for Play Services APK.
        if (checkPlayServices(showDialogWarning)) {
            gcm = GoogleCloudMessaging.getInstance(GameActivity.instance);
            regid = getRegistrationId(GameActivity.instance);
            if (regid == null || regid.length() == 0) {
                registerInBackground();
            }
            else {
                sendRegistrationIdToBackend();
            }
        } else {
            Log.w(TAG, "No valid Google Play Services APK found.");
        }
    }

    /**
     * Check the device to make sure it has the Google Play Services APK. If
     * it doesn't and showDialogWarning is set, display the Play Services
     * error dialog when the error is recoverable.
     */
    public static boolean checkPlayServices(boolean showDialogWarning) {
    	boolean success = false;
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(GameActivity.instance);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (showDialogWarning) {
        	    if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                    GooglePlayServicesUtil.getErrorDialog(resultCode, GameActivity.instance,
                            PLAY_SERVICES_RESOLUTION_REQUEST).show();
                } else {
                    F.debug(TAG, "This device is not supported.");
                }
            }
            success = false;
        }
        else {
        	success = true;
        }
        return success;
    }

    /**
     * Stores the registration ID and the app versionCode in the application's
     * {@code SharedPreferences}.
     *
     * @param context application's context.
     * @param regId registration ID
     */
    private void storeRegistrationId(Context context, String regId) {
        final SharedPreferences prefs = getGcmPreferences(context);
        int appVersion = getAppVersion(context);
        F.debug(TAG, "Saving regId on app version " + appVersion);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PROPERTY_REG_ID, regId);
        editor.putInt(PROPERTY_APP_VERSION, appVersion);
        editor.commit();
    }
    
    /**
     * Gets the current registration ID for application on GCM service, if there is one.
     *
     * @return registration ID, or empty string if there is no existing
     *         registration ID or the app version changed.
     */
    public static String getRegistrationId(Context context) {
        final SharedPreferences prefs = getGcmPreferences(context);
        String registrationId = prefs.getString(PROPERTY_REG_ID, "");
        if (registrationId == null || registrationId.length() == 0) {
            F.debug(TAG, "Registration not found.");
            return "";
        }
        // A stored registration ID is only used for the app version it was saved with.
        int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
        int currentVersion = getAppVersion(context);
        if (registeredVersion != currentVersion) {
            F.debug(TAG, "App version changed.");
            return "";
        }
        return registrationId;
    }

    /**
     * Registers the application with GCM servers asynchronously.
     * <p>
     * Stores the registration ID and the app versionCode in the application's
     * shared preferences.
     */
    private void registerInBackground() {
    	F.execute(new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    if (gcm == null) {
                        gcm = GoogleCloudMessaging.getInstance(GameActivity.instance);
                    }
                    regid = gcm.register(GCMManager.senderId);
                    F.debug(TAG, "Device registered, registration ID=" + regid);
                    
                    sendRegistrationIdToBackend();
                    
                    // Persist the regID - no need to register again.
                    storeRegistrationId(GameActivity.instance, regid);
                } catch (IOException ex) {
                    F.debug(TAG, "Error :" + ex.getMessage());
                }
                return null;
            }
        });
    }

    /**
     * @return Application's version code from the {@code PackageManager}.
     */
    private static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode+MANUAL_VERSION_INCREMENT;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    /**
     * @return Application's {@code SharedPreferences}.
     */
    private static SharedPreferences getGcmPreferences(Context context) {
        return GameActivity.instance.getSharedPreferences(GameActivity.instance.getClass().getName(),
                Context.MODE_PRIVATE);
    }

    private void sendRegistrationIdToBackend() {
		GameActivity.dcm.setGameStateProperty(PROPERTY_GCM_REGISTRATION_ID, regid);
		F.debug(TAG, "My registration ID is "+regid);
    }
	
}
