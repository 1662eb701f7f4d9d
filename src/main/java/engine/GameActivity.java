/*
 * Runs the game as an Android activity. onCreate sets up the engine, database, analytics, crash
 * handler, billing, image cache and the splash and loading screens. The lifecycle callbacks all
 * lead into resume() and pause(), which start or stop two polling threads, the GL surface and
 * sound. State is held in static fields (instance, mEngine, game, hud, dcm and the paused, loaded,
 * focused and keep-alive flags) that the whole program shares. The static fields set by init(),
 * plus dcm and game, are used during onCreate, so they must be assigned before the activity is
 * created. After the splash fades, a thread reports loading progress; loadingComplete() shows a
 * play button, and tapping it calls startGame(), which marks loading as done.
 */
package engine;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.os.StrictMode;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.amazon.inapp.purchasing.PurchasingManager;
import com.amazon.inappbilling.AmazonPurchasingObserver;
import com.android.vending.billing.IInAppBillingService;
import com.appia.sdk.Appia;
import com.e3roid.event.SceneEventListener;
import com.e3roid.event.SceneOnKeyListener;
import com.e3roid.opengl.GLHelper;
import com.e3roid.opengl.RenderSurfaceView;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.android.gms.plus.PlusOneButton;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.soldarix.isoengine.R;
import com.tapjoy.TapjoyConnectCore;

import common.F;
import common.Timer;

import data.Database;

import gui.AddCurrency;
import gui.ErrorMessage;
import gui.SparkSocGames;
import gui.WebView;
import gui.Window;

import interfaces.Alarm;
import interfaces.Game;
import interfaces.HUD;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

import managers.AdManager;
import managers.ApiManager;
import managers.DataCollectionManager;
import managers.FacebookManager;
import managers.GCMManager;
import managers.GetJarManager;
import managers.ResourceManager;
import managers.SoundManager;
import managers.VungleManager;
import managers.WindowManager;

import objects.MovingUnit;
import objects.PricePoint;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Abstract, so a subclass supplies the concrete activity. The Scene-based overloads near the end
 * implement SceneEventListener by falling back to the matching Activity handlers.
 */
public abstract class GameActivity extends Activity implements SceneEventListener {
	
	/**
	 * Decides which billing path is used: the Play billing service bind and RC_BUY results, or the
	 * Amazon PurchasingManager calls in onStart, onResume and purchase().
	 */
	public enum Platform {
		GOOGLE_PLAY, AMAZON
	}
	
	/**
	 * Codes returned by getScreenOrientation(); each Configuration orientation maps to one of
	 * these, and any other value maps to ORIENTATION_UNDEFINED.
	 */
	public static final int ORIENTATION_LANDSCAPE = 0;
	public static final int ORIENTATION_PORTRAIT  = 1;
	public static final int ORIENTATION_SQUARE    = 2;
	public static final int ORIENTATION_UNDEFINED = 3;
	
	/**
	 * Both threads are rebuilt by their getters whenever the field is null or reports not running.
	 * resume() interrupts and nulls them first, because a finished Thread object cannot be started
	 * again.
	 */
	private SimpleThread objectsUpdateThread;
	private SimpleThread sceneUpdateThread;
	
	/**
	 * Dereferenced in onCreate, setLocale and the locale and referrer helpers without a null
	 * check, so it must be assigned before the activity is created.
	 */
	public static DataCollectionManager dcm;
	public static RenderSurfaceView mSurfaceView;
	/**
	 * Set as the first step of onCreate. The static resource, tracking, alarm and UI-thread
	 * helpers all go through it, and most return defaults while it is null.
	 */
	public static GameActivity instance;
	public static Engine mEngine;
	public static HUD hud;
	public static Game game;
	/**
	 * The start screen layered under the splash. loadingComplete() hides its progress counter and
	 * shows its play button.
	 */
	public static View mLoadingScreen;

	/**
	 * Scratch buffer that getLocationOnScreen fills on every touch conversion; the same array is
	 * reused by each call.
	 */
	protected int[] mViewLocation = new int[2];
	/**
	 * Starts true so the first resume() runs its body. Both update threads loop only while this is
	 * false.
	 */
	protected static boolean mPaused = true;
	protected static boolean mLoadComplete = false;
	protected static boolean mOverrideOnKeyEvent = false;
	protected static boolean mLoadingCompleted = false;
	protected static boolean mLoaded = false;
	protected static boolean mFocused = false;
	/**
	 * While true, pause() skips pausing the surface view and skips the branch that can drop the
	 * HUD or kill the process. resume() uses it to decide whether to resume the surface view and
	 * then clears it.
	 */
	protected static boolean mKeepAlive = true;
	/**
	 * While true, the objects thread skips game.runThreadedTask().
	 */
	protected static boolean mIsFingerDown = false;
	/**
	 * When true, a pause that happens before loading has completed kills the process.
	 * initContentView sets it to false.
	 */
	protected static boolean killAtPauseWhenLoadingNotCompleted = true;
	
	private static String version;
	private static boolean isTablet = false;
	private static boolean isPremium = false;
	private static boolean isBeta = false;
	/**
	 * Gates the private log() helper; with false, lifecycle tracing is silent.
	 */
	private static boolean LOG = false;
	
	/**
	 * updateTimePassedMillis() records startTime on its first call and fills millisPassed on later
	 * calls.
	 */
	private static long startTime = 0L;
	private static long millisPassed = 0L;	
	
	static ProgressBar progressbar;
	/**
	 * Cached lazily by the getters below. A null or non-positive value is read again, so a 0
	 * returned before instance existed gets retried.
	 */
	static Integer BACKGROUND_WIDTH = null;
	static Integer BACKGROUND_HEIGHT = null;
	/**
	 * Checked before loadingComplete() posts its UI work but set only inside the posted runnable.
	 */
	static boolean playButtonIsShown = false;
	/**
	 * Makes startGame() act only once per process, since static fields outlive the activity.
	 */
	private static boolean gameStarted = false;
	/**
	 * Consulted before the Scene-based key handlers in onKeyDown and onKeyUp.
	 */
	private static SceneOnKeyListener sceneOnKeyListener;
	
	/************************************************************************
	 * START - BILLING STUFF
	 */
	private static Platform platform;
	/**
	 * Request code that purchase() passes to startIntentSenderForResult and that onActivityResult
	 * matches.
	 */
	private static final int RC_BUY = 134135516;
	/**
	 * Assigned in mServiceConn.onServiceConnected and cleared on disconnect, so it stays null
	 * until the asynchronous bind from onCreate completes.
	 */
	private static IInAppBillingService mService;
	/*
	 * END - BILLING STUFF
	 ************************************************************************/
	
	/************************************************************************
	 * START - ALARM STUFF
	 */
	private static Alarm alarm;
	/**
	 * Used as the log tag in onActivityResult, in the plus-one listing URL and to exclude this
	 * game in the more-games list.
	 */
	private static String appID;
	/**
	 * Obtained on the first tap of the second offerwall button when no video is available, then
	 * reused.
	 */
	private static Appia appia;
	/*
	 * END - ALARM STUFF
	 ************************************************************************/	

	/************************************************************************
	 * START - PLUS ONE STUFF
	 */
	private static final int PLUS_ONE_REQUEST_CODE = 1718939;
	/**
	 * Found in initContentView and initialized again on every onResume with a store listing URL
	 * built from getAppId().
	 */
	private static PlusOneButton mPlusOneButton;
	/*
	 * END - PLUS ONE STUFF
	 ************************************************************************/
	
	/*
	 * When true, checkStrictMode() enables StrictMode detection with log and dialog penalties.
	 */
	public static boolean USE_STRICT_THREAD_POLICY = false;
	
	/**
	 * Fetched from the system service on the first inflate() and then shared statically.
	 */
	private static LayoutInflater layoutInflater;

	@SuppressLint({ "NewApi" })
	@Override
	public void onCreate(Bundle savedInstanceState) {
		log("* onCreate()");
		
		// Must come before any resource lookup: integer() returns 0 while instance is null, so
		// Engine would get zero background dimensions.
		instance = this;
		super.onCreate(savedInstanceState);
		
		/*
		 * Allow network and disk access on the UI thread.
		 */
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
		
		// This also sets mKeepAlive to true. The first resume() therefore skips
		// mSurfaceView.onResume(), then clears the flag.
		setLoadingCompleted(false);
		mPaused = true;
		// Both dimensions come from integer resources; a missing resource gives 0 here, and the
		// lazy getters retry later.
		mEngine = new Engine(this, integer("BACKGROUND_WIDTH"), integer("BACKGROUND_HEIGHT"));
		
		EasyTracker.getInstance().setContext(this);
		Database.setContext(this);
		// dcm must already be assigned; it is dereferenced here without a check.
		dcm.init(this);
		
		// Sets isTablet from the physical screen diagonal before the ad code on the loading screen
		// reads it.
		checkMetrics();
		
		// Dereferences alarm, so init() must have supplied one before the activity starts.
		resetAlarm();
		// On the first call this only records the start time; millisPassed stays 0 until a later
		// call.
		updateTimePassedMillis();
		GLHelper.logGLError(false);

		// Replaces the default handler for every thread, including the two update threads. The URL
		// comes from a string resource, and a missing resource gives the empty string.
		Thread.setDefaultUncaughtExceptionHandler(new CustomExceptionHandler(string("ERROR_API_URL")));
		// The bind finishes asynchronously in mServiceConn, which also scans owned purchases at
		// that point; until then mService is null and purchase() fails into its catch.
		if (getPlatform() == Platform.GOOGLE_PLAY) {
			Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
			serviceIntent.setPackage("com.android.vending");
			bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
		}
		
		AdManager.init();
		// Must follow Engine creation, because the surface view takes mEngine as its renderer. It
		// also reads game.getUserKey(), so game must be set.
		initContentView();
		GCMManager.initSafe();
		
		F.debug("KEYHASH: "+getKeyHash());
		
		FacebookManager.init();
		// The Facebook helper receives each lifecycle call when both the manager instance and its
		// helper exist; the same guard appears in every callback.
		if (FacebookManager.instance != null && FacebookManager.instance.helper != null) FacebookManager.instance.helper.onCreate(savedInstanceState);
		
    	// Caps the in-memory cache at 2 MB and the disc cache at 50 MB and 100 files. Images are
    	// written to disc as JPEG at quality 75, within 480x800.
    	ImageLoaderConfiguration config = new ImageLoaderConfiguration
    			.Builder(getApplicationContext())
    			.discCacheExtraOptions(480, 800, Bitmap.CompressFormat.JPEG, 75, null)
    			.denyCacheImageMultipleSizesInMemory()
    			.memoryCache(new LruMemoryCache(2 * 1024 * 1024))
    			.memoryCacheSize(2 * 1024 * 1024)
    			.memoryCacheSizePercentage(5)
    			.discCacheSize(50 * 1024 * 1024)
    			.discCacheFileCount(100)
    			.writeDebugLogs()
    			.build();
    	ImageLoader.getInstance().init(config);
    	
    	checkReferrer();
    	// Runs after the permitAll policy set at the top of onCreate and replaces it with
    	// detect-and-penalty policies when USE_STRICT_THREAD_POLICY is true.
    	checkStrictMode();
	}
	
	@Override
	public void onResume() {
		log("* onResume()");
		
		super.onResume();
		// Has no effect unless the previous state was paused, so repeated resumes are harmless.
		resume();
		
		if (getPlatform() == Platform.AMAZON) {
			try {
				// Asks Amazon for the current user on each resume; a failure is only logged.
				PurchasingManager.initiateGetUserIdRequest();
			} catch (Exception ex) {
				F.debug(ex);
			}
		}
		AdManager.onActivityResume();
		if (FacebookManager.instance != null && FacebookManager.instance.helper != null) FacebookManager.instance.helper.onResume();

		if (mPlusOneButton != null) {
			mPlusOneButton.initialize("https://market.android.com/details?id="+getAppId(), PLUS_ONE_REQUEST_CODE);
		}
	}
	
	@Override
	public void onPause() {
		log("* onPause()");
		
		super.onPause();		
		// pause() is also reached from onStop, onDestroy, onUserLeaveHint and onBackPressed; only
		// the first call after a resume does work, because of the mPaused guard.
		pause();
		if (FacebookManager.instance != null && FacebookManager.instance.helper != null) FacebookManager.instance.helper.onPause();
		
		AdManager.onActivityPause();
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Paired with activityStop in onStop and killApp.
		EasyTracker.getInstance().activityStart(this);
		
		if (getPlatform() == Platform.AMAZON) {
			try {
				// A new observer is registered on every start; purchase results on Amazon arrive
				// through it, not through onActivityResult.
				PurchasingManager.registerObserver(new AmazonPurchasingObserver(this));
		    } catch (Exception ex) {
		    	F.debug(ex);
		    }
		}
	}
	
	@Override
	public void onStop() {
		pause();
		
		super.onStop();
		// Failures from the tracker or the Facebook helper are ignored so that stopping cannot
		// throw.
		try {
			EasyTracker.getInstance().activityStop(this);
			if (FacebookManager.instance != null && FacebookManager.instance.helper != null) FacebookManager.instance.helper.onStop();
		} catch (Exception e) {
		}
	}
	
	@Override
	public void onDestroy() {
		log("* onDestroy()");
		
		// Pausing first lets the update threads see mPaused and exit before dispose() tears down
		// the engine and surface.
		pause();
		mLoaded = false;
		dispose();

		super.onDestroy();
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		log("* onWindowFocusChanged("+(hasFocus ? "true" : "false")+")");
		
		super.onWindowFocusChanged(hasFocus);
		// Both update threads read this flag. While it is false the scene thread only polls, and
		// the objects thread counts idle time.
		mFocused = hasFocus;

		if (hasFocus) {
			// Refreshes the HUD through onUserResumed(), which needs hud to be non-null.
			onUserResumed();
		}
	}

	@Override
	public void onUserLeaveHint() {
		log("* onUserLeaveHint()");
		pause();
	}

	public void onBackPressed() {
		log("* onBackPressed()");
		// With loading done and a window open, Back closes the focused window after releasing
		// dragged objects. Otherwise Back pauses and ends the whole process.
		if (instance != null && mLoadingCompleted && WindowManager.isAnyWindowVisible()) {
			game.releaseDraggedObjects();
			WindowManager.hideFocusedWindow();
		} else {
			pause();
			killApp();
		}
	}

	public static int getBackgroundTotalWidth() {
		// For example, if instance was null at the first call, integer() gave 0; the next call
		// reads the resource again.
		if (BACKGROUND_WIDTH == null || BACKGROUND_WIDTH <= 0) {
			BACKGROUND_WIDTH = integer("BACKGROUND_WIDTH");
		}
		return BACKGROUND_WIDTH;
	}

	public static int getBackgroundTotalHeight() {
		if (BACKGROUND_HEIGHT == null || BACKGROUND_HEIGHT <= 0) {
			BACKGROUND_HEIGHT = integer("BACKGROUND_HEIGHT");
		}
		return BACKGROUND_HEIGHT;
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	    super.onSaveInstanceState(outState);
	    if (FacebookManager.instance != null && FacebookManager.instance.helper != null) FacebookManager.instance.helper.onSaveInstanceState(outState);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The app id is used as the log tag.
		Log.d(getAppId(), "onActivityResult("+requestCode+","+resultCode+","+data);
		if (FacebookManager.instance != null && FacebookManager.instance.helper != null) FacebookManager.instance.helper.onActivityResult(requestCode, resultCode, data);
		
		// Only Play billing results are handled here. Other request codes go no further than the
		// Facebook helper.
		if (requestCode == RC_BUY) {
			if (getPlatform() == Platform.GOOGLE_PLAY) {
				// A null intent leaves purchaseData null, so parsing throws; that and any consume
				// failure end in the catch, which only logs.
				String purchaseData = data == null ? null : data.getStringExtra("INAPP_PURCHASE_DATA");
				
				if (resultCode == RESULT_OK) {
					try {
						JSONObject jo = new JSONObject(purchaseData);
						
						String sku = jo.getString("productId");
						// Currency is credited before the purchase is consumed. If consumePurchase
						// fails, the item stays owned, and the owned-items scan in mServiceConn
						// credits and consumes it on a later bind.
						handleOrder(sku, jo.getString("orderId"));
						
						// The first argument is the billing API version, the same value used in
						// purchase() and mServiceConn.
						mService.consumePurchase(3, getPackageName(), jo.getString("purchaseToken"));
					} catch (Exception e) {
						F.debug("Failed to handle purchase.");
						e.printStackTrace();
					}
				}
			}
		}
	}
	
	public View inflate(String resourceName) {
		return inflate(resourceName, null);
	}
	
	public View inflate(String resourceName, ViewGroup viewgroup) {
		// The name is resolved through getLayoutResourceID, which returns 0 and logs when no
		// layout has that name.
		return inflate(GameActivity.getLayoutResourceID(resourceName), viewgroup);
	}
	
	public View inflate(int resourceId) {
		return inflate(resourceId, null);
	}
	
	public View inflate(int resourceId, ViewGroup viewgroup) {
		// Cached after the first lookup so later inflations skip the service call.
		if (layoutInflater == null) {
			layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		return layoutInflater.inflate(resourceId, viewgroup);
	}
	
	/**
	 * Makes the next pause() skip the surface pause and the keep-alive branch, so leaving for
	 * another screen does not tear the game down.
	 */
	public static void keepAlive() {
		mKeepAlive = true;
	}
	
    public void sleep() { 
    	mEngine.sleep();
    }

	public void wakeUp() {
		mEngine.wakeUp();
	}

	public static boolean isLoadingCompleted() {
	    return mLoadingCompleted;
	}
	
	/**
	 * Keep-alive is the inverse of completion. While loading, pauses leave the surface alone; once
	 * startGame() sets true, pauses do full teardown.
	 */
	public static void setLoadingCompleted(boolean isLoadingCompleted) {
		mLoadingCompleted = isLoadingCompleted;
		mKeepAlive = !isLoadingCompleted;
	}
	
	/**
	 * Returns the current thread if it is running, otherwise a new one. The loop runs
	 * game.startUp() once, then polls every 200 ms while not paused.
	 */
	private SimpleThread getObjectsUpdateThread() {
		if (objectsUpdateThread == null || !objectsUpdateThread.isRunning()) {
			objectsUpdateThread = new SimpleThread() {
				Timer idle = null;
				int minutesToBeInIdleBeforeQuitingApp = 10;
				
				@Override
				public void run() {
					game.startUp();
					
					while (!mPaused) {
						try {
							int sleepTime = 200;
							
							// When focused, it drives the loading progress: 100 ms steps until
							// ready, then loadingComplete() on each pass. It runs the game task
							// unless a finger is down and clears the idle timer.
							if (hasFocus()) {
								if (LoadingScreenProgress.isReady()) {
									// Called on every pass once ready; the playButtonIsShown flag
									// keeps this from rebuilding the play button each time.
									loadingComplete();
								} else {
									LoadingScreenProgress.updateTotalProgress();
									sleepTime = 100;
								}
								
								if (!mIsFingerDown) {
									game.runThreadedTask();									
								}

								idle = null;
							} else if (!hasFocus()) {
								if (idle == null) {
									idle = new Timer();
								}
								
								// 10 minutes × 60 = 600 seconds without focus, counted from the
								// first unfocused pass, ends the process.
								if (idle.getProgressSeconds() >= minutesToBeInIdleBeforeQuitingApp * 60) {
									killApp();
								}
							}
							
							sleep(sleepTime);
						} catch (InterruptedException e) {
							// resume() has started a new loop
							return;
						} catch (Exception e) {
							// Other exceptions are printed and the loop keeps going; only an
							// interrupt ends the thread.
							e.printStackTrace();
						}
					}
				}
			};
		}
		return objectsUpdateThread;
	}
	
	/**
	 * The scene thread calls Scene.update() about every 25 ms while focused, not frozen and with
	 * no window open. Otherwise it polls every 100 ms.
	 */
	private SimpleThread getSceneUpdateThread() {
		if (sceneUpdateThread == null || !sceneUpdateThread.isRunning()) {
			sceneUpdateThread = new SimpleThread() {
				
				@Override
				public void run() {
					while (!mPaused) {
						try {
							if (hasFocus() && !mEngine.freeze && !WindowManager.isAnyWindowVisible()) {
								Scene.update();
								sleep(25);								
							} else {
								sleep(100);
							}
						} catch (InterruptedException e) {
							// resume() has started a new loop
							return;
						} catch (Exception e) {
							F.debug(e);
						}
					}
				}
			};
		}
		return sceneUpdateThread;
	}
	
	/**
	 * LIKE 'onResume'
	 */
	private void resume() {
		// Clearing mPaused first is required, because both new threads exit at once if they see it
		// still true.
		if (mPaused) {
			log(" - resuming");
			
			mPaused = false;
			
			// Interrupting ends any old thread blocked in sleep; nulling the fields makes the
			// getters build fresh threads below.
			if (sceneUpdateThread != null) {
				sceneUpdateThread.interrupt();
			}
			sceneUpdateThread = null;
			if (objectsUpdateThread != null) {
				objectsUpdateThread.interrupt();
			}
			objectsUpdateThread = null;
			
			// The first resume after creation builds the Scene and links it to the engine in both
			// directions. Later resumes only restart sound.
			if (!mLoaded) {
				Scene scene = new Scene();
				mEngine.onLoadScene(scene);
				scene.onLoadEngine(mEngine);
				
				mLoaded = true;
			} else {
				SoundManager.resume();
			}
			
			mEngine.onResume();
			// Mirrors pause(), which skips mSurfaceView.onPause() under the same flag. After
			// onCreate the flag is true, so the first resume skips this call.
			if (!mKeepAlive) {
				mSurfaceView.onResume();
			}
			
			onUserResumed();
			
			// The keep-alive request lasts for one pause/resume cycle only.
			mKeepAlive = false;
			
			// Re-enables the HUD hardware rendering that pause() turned off once loading had
			// completed.
			if (isLoadingCompleted()) {
				hud.setEnableHardwareRendering(true);
				hud.update(true);
			}

			if (game != null) {
				game.resetViewport();
			}
			
			// Both threads start only after the engine and scene are resumed; they read
			// mEngine.freeze and the focus flag.
			getSceneUpdateThread().start();
			getObjectsUpdateThread().start();
		}
	}

	/**
	 * LIKE 'onPause'
	 */
	private void pause() {
		if (!mPaused) {
			log(" - pausing");
			
			// Setting this first makes both update threads leave their loops at the next check.
			mPaused = true;
			
			// Ends the process when pausing during loading, unless initContentView has cleared the
			// flag.
			if (!mLoadingCompleted && killAtPauseWhenLoadingNotCompleted) {
				killApp();
			}
			
			// Asks the surface to keep its EGL context only when the engine reports that it
			// preserves GL context.
			if (mEngine != null && mEngine.preserveGLContext() && mSurfaceView != null) {
				mSurfaceView.setPreserveEGLContextOnPause(true);
			}
			
			onUserPaused();
			
			SoundManager.pause();
	
			// alarm.create runs on every real pause, not just when the process ends.
			createAlarm();
			// Stops the game and drops drag state and all moving units before the surface is
			// paused.
			if (game != null) {
				game.quit();
				
				game.releaseDraggedObjects();
				MovingUnit.clearAllObjects();
			}
			
			// The HUD stops hardware rendering while paused; resume() turns it back on.
			if (isLoadingCompleted() & (hud != null)) {
				hud.setEnableHardwareRendering(false);				
			}
			
			if (!mKeepAlive && mSurfaceView != null) {
				mSurfaceView.onPause();
			}
			
			mEngine.onPause();
			
			// Full teardown runs only without keep-alive. It drops the HUD when focus is also
			// gone, and ends the process when the engine does not preserve the GL context.
			if (!mKeepAlive) {
				if (!mFocused) {
					onUserPaused();
					
					if (hud != null) {
						hud.drop();						
					}
				}
				
				if (mEngine != null && !mEngine.preserveGLContext()) {
					killApp();
				}				
			}
		}
	}

	/**
	 * Pauses the surface and tells it that its holder's surface is gone, then nulls the static
	 * field. A second call finds it null and only nulls it again.
	 */
	private void destroyGLView() {
		if (mSurfaceView != null) {
			mSurfaceView.onPause();
			mSurfaceView.surfaceDestroyed(getView().getHolder());
		}
		mSurfaceView = null;
	}

	protected void dispose() {
		// mEngine must be non-null here. killApp() calls this after its own destroyGLView(), so
		// the one here finds the surface already gone.
		mEngine.onDispose();
		destroyGLView();

		if (Database.instance != null) {
			Database.instance.disconnect();
		}
		
		mLoaded = false;
		mPaused = true;
		mFocused = false;
		
		if (FacebookManager.instance != null && FacebookManager.instance.helper != null) FacebookManager.instance.helper.onDestroy();
		
		AdManager.onActivityDestroy();

		// Undoes the Play billing bind made in onCreate.
		if (getPlatform() == Platform.GOOGLE_PLAY) {
			if (mServiceConn != null) {
				unbindService(mServiceConn);				
			}
		}
	}

	/**
	 * Call this method to close the entire game. This method disposes the
	 * Activity and kills the process.
	 */
	public void killApp() {
		// Order: create the alarm, clear the scene, drop GL, close the database, stop analytics,
		// dispose, then kill this process by its pid.
		log("** KILLING APP **");

		createAlarm();
		Scene.clear();

		destroyGLView();
		
		if (Database.instance != null) {
			Database.instance.disconnect();
		}
		
		EasyTracker.getInstance().activityStop(this);

		dispose();
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	public static void openUrlInBrowser(String url) {
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		// Opens the URL with ACTION_VIEW through instance, so instance must be set.
		instance.startActivity(browserIntent);
	}
	
	public static void loadingComplete() {
		if (!playButtonIsShown) {
			// All view changes run on the UI thread, because the objects thread is the usual
			// caller.
			executeOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (progressbar != null) {
						progressbar.setProgress(LoadingScreenProgress.MAX_PROGRESS);
						progressbar.setVisibility(View.GONE);						
					}
					playButtonIsShown = true;
					
					GameActivity.mLoadingScreen.findViewById(R.id.progress_counter).setVisibility(View.GONE);
					GameActivity.mLoadingScreen.findViewById(R.id.play).setVisibility(View.VISIBLE);
					// Tapping play hides the loading screen, frees its drawables and starts the
					// game; startGame() guards against a second run.
					GameActivity.mLoadingScreen.findViewById(R.id.play).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							GameActivity.mLoadingScreen.setVisibility(View.GONE);
							Window.unbindDrawables(GameActivity.mLoadingScreen);
							GameActivity.instance.startGame();
						}
					});
				}
			});
		}
	}
	public void startGame() {
		// Runs once: it refreshes the HUD, starts music, marks loading complete (which also clears
		// keep-alive) and resets the viewport.
		if (!gameStarted) {
			gameStarted = true;

			if (hud != null) {
				hud.update(true);
			}
			SoundManager.playMusic();
			setLoadingCompleted(true);
			
			if (game != null) {
				game.resetViewport();
			}
		}
	}
	
	private void initContentView() {
		// Window features must be requested before setContentView below, or Android rejects them.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
		getWindow().setFlags(android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN, android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setSoftInputMode(android.view.WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		
		// A null or blank stored locale leaves the system locale unchanged.
		setLocale(instance.getPreferredLocale());
		// From here on, a pause during loading no longer kills the process.
		killAtPauseWhenLoadingNotCompleted = false;
		setContentView(R.layout.main);
		mSurfaceView = (RenderSurfaceView) findViewById(R.id.glsurfaceview);
		mSurfaceView.setRenderer(mEngine);
		// Continuous mode makes the engine render every frame without explicit render requests.
		mSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
		
		trackWindowEvent("Loadingscreen");

		//SHOW THE SPLASH SCREEN WITH THE LOGO HIDDEN UNTIL IT FADES IN
		final View splash = findViewById(R.id.splash);
		// The logo stays hidden until the first layout, when it fades in.
		final View splashLogo = findViewById(R.id.splash_logo);
		splashLogo.setVisibility(View.GONE);

		splash.bringToFront();
		splash.setVisibility(View.VISIBLE);
		splash.requestFocus();
		
		/**
		 * SET UP THE LOADING SCREEN
		 */
		mLoadingScreen = findViewById(R.id.startscreen);
		// The loading screen sits under the splash and shows once the splash fades out.
		mLoadingScreen.setVisibility(View.VISIBLE);
		
		LoadingScreenProgress.setLoadingProgress(0);
		progressbar = (ProgressBar) mLoadingScreen.findViewById(R.id.progressbar);
		progressbar.setProgress(0);
		progressbar.setVisibility(View.VISIBLE);
		
		TableLayout startscreenback = (TableLayout) mLoadingScreen.findViewById(R.id.startscreen_back);
		// Fills the background with a 3x3 grid of image tiles; see setTableImages.
		setTableImages(startscreenback, "images/loadingscreen");
		
		mPlusOneButton = (PlusOneButton) mLoadingScreen.findViewById(R.id.plus_one_button);
		
		// Hidden until loadingComplete() shows it.
		mLoadingScreen.findViewById(R.id.play).setVisibility(View.GONE);
		mLoadingScreen.findViewById(R.id.sparkling_logo).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.studio.example"));
				startActivity(intent);
				trackClickEvent("Startscreen: Studio logo");
			}
		});
		mLoadingScreen.findViewById(R.id.facebook).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				WebView.open("Facebook", instance.getString(R.string.FACEBOOK_URL_SPARKSOC));
				trackClickEvent("Startscreen: Facebook button");
			}
		});
		mLoadingScreen.findViewById(R.id.twitter).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				WebView.open("Twitter", string("TWITTER_URL"));
				trackClickEvent("Startscreen: Twitter button");
			}
		});
		mLoadingScreen.findViewById(R.id.wall_of_fame).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.studio.example/vips-wall-of-fame/"));
				startActivity(intent);
				trackClickEvent("Startscreen: Wall of Fame button");
			}
		});
		mLoadingScreen.findViewById(R.id.our_games).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SparkSocGames.showAllExcept(getAppId());
				trackClickEvent("Startscreen: More games button");
			}
		});

		// With no usable user key, the friend code line stays empty.
		if (game.getUserKey() == null || game.getUserKey().trim().equals("")) {
			((TextView)mLoadingScreen.findViewById(R.id.friendcode)).setText("");
		} else {
			((TextView)mLoadingScreen.findViewById(R.id.friendcode)).setText(getResources().getString(R.string.social_your_friendcode)+" "+game.getUserKey());
		}
		((TextView)mLoadingScreen.findViewById(R.id.gameversion)).setText(getResources().getString(R.string.your_game_version, version));
		
		Window.setCustomFontToAllTextViews(mLoadingScreen);
		
        // Requests a layout pass so the global-layout listener below fires.
        getWindow().getDecorView().requestLayout();
        
		ViewTreeObserver vto = mLoadingScreen.getViewTreeObserver(); 
		// Runs once, since it removes itself first. The logo fades in over 1.5 s. At 4 s after
		// layout the splash fades out over 1.5 s and progress starts, about 5.5 s after the first
		// layout.
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() { 
			@SuppressWarnings("deprecation")
			@Override 
		    public void onGlobalLayout() {
		    	mLoadingScreen.getViewTreeObserver().removeGlobalOnLayoutListener(this); 

		    	splashLogo.setVisibility(View.VISIBLE);
		    	
		    	Animation animation = new AlphaAnimation(0, 1);
		        animation.setDuration(1500);
		        animation.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {}
					
					@Override
					public void onAnimationRepeat(Animation animation) {}
					
					@Override
					public void onAnimationEnd(Animation animation) {
						// onAnimationEnd already runs on the main thread, so executeOnUiThread
						// runs this inline.
						executeOnUiThread(new Runnable() {
							@Override
							public void run() {
								// The interstitial argument depends on isTablet, which
								// checkMetrics set in onCreate.
								AdManager.showInterstitual(GameActivity.isTablet() ? 6 : 8);
								AdManager.addLoadingscreenBanner(instance, (RelativeLayout) mLoadingScreen.findViewById(R.id.banner));								
							}
						});
					}
				});
		        splashLogo.startAnimation(animation);
		        
		        // Created inside onGlobalLayout on the main thread, so the delayed runnable also
		        // runs there.
		        new Handler().postDelayed(new Runnable() {
					public void run() {
						Animation animation = new AlphaAnimation(1, 0);
						animation.setDuration(1500);
				        animation.setAnimationListener(new Animation.AnimationListener() {
							@Override
							public void onAnimationStart(Animation animation) {}
							
							@Override
							public void onAnimationRepeat(Animation animation) {}
							
							@Override
							public void onAnimationEnd(Animation animation) {
		    					splash.setVisibility(View.GONE);

		    			    	// Progress starts only after the splash is gone; the objects
		    			    	// thread then reports it.
		    			    	LoadingScreenProgress.startProgress();
							}
						});
				        splash.startAnimation(animation);
					}
				}, 4000);
	        }
        });
		
		// Starts the once-a-second refresh of the offerwall buttons.
		updateOfferwallButtons();
	}
	
	/**
	 * Splits the screen into thirds: each cell is width/3 by height/3 and stretched with FIT_XY.
	 * Files are named base_row_col.jpg, for example images/loadingscreen_0_2.jpg for row 0, column
	 * 2. An exception stops the build, keeps the rows already added and is printed.
	 */
	public void setTableImages(TableLayout startscreenback, String baseFilename) {
		try {
			int w = MetaData.getScreenWidthPixels(this) / 3;
			int h = MetaData.getScreenHeightPixels(this) / 3;
			TableLayout.LayoutParams tableRowParams = new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT, 1.0f);
			TableRow.LayoutParams params = new TableRow.LayoutParams(w, h, 1.0f);
	        
	        for (int r = 0; r < 3; r++) {
				TableRow tableRow = new TableRow(this); 

				for (int c = 0; c < 3; c++) {
					ImageView view = new ImageView(this);
					String path = baseFilename+"_"+r+"_"+c+".jpg";
					Bitmap bmp = ResourceManager.getBitmapUnscaled(path);
					
					view.setImageBitmap(bmp);
					view.setScaleType(ImageView.ScaleType.FIT_XY);
					
					tableRow.addView(view, params);
				}
				startscreenback.addView(tableRow, tableRowParams);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void updateOfferwallButtons() {
		// Repeats every second while the loading screen exists and progress is not ready. Each
		// pass sets the icons and listeners again, so the second button switches between video and
		// app wall as video availability changes.
		if (mLoadingScreen != null && !LoadingScreenProgress.isReady()) {
			ImageView offerwall1_icon = (ImageView)mLoadingScreen.findViewById(R.id.offerwall1_icon);
			offerwall1_icon.setImageResource(AdManager.getOfferwallImageResourceId());
			
			mLoadingScreen.findViewById(R.id.offerwall1).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					AdManager.showOfferwall();
					trackClickEvent("Startscreen: Offerwall button");
				}
			});
			
			if (VungleManager.isVideoAvailable()) {
				ImageView offerwall2_icon = (ImageView)mLoadingScreen.findViewById(R.id.offerwall2_icon);
				offerwall2_icon.setImageResource(R.drawable.icon_offerwall_vungle);
				
				((TextView)mLoadingScreen.findViewById(R.id.offerwall2_text)).setText(R.string.free_gold);
				
				mLoadingScreen.findViewById(R.id.offerwall2).setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						VungleManager.showVungleVideoAd();
						trackClickEvent("Startscreen: Vungle button");
					}
				});
			} else {
				ImageView offerwall2_icon = (ImageView)mLoadingScreen.findViewById(R.id.offerwall2_icon);
				offerwall2_icon.setImageResource(R.drawable.icon_offerwall_appia);
				
				((TextView)mLoadingScreen.findViewById(R.id.offerwall2_text)).setText(R.string.more_games);
				
				mLoadingScreen.findViewById(R.id.offerwall2).setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						if (appia == null) {
							appia = Appia.getAppia();
						}
						
					    appia.setSiteId(3485);
					    appia.cacheAppWall(instance);      
					    appia.displayWall(instance);

						trackClickEvent("Startscreen: Appia button");
					}
				});
			}
			
			// Rescheduling happens only inside the guard, so the refresh stops once loading
			// progress reports ready.
			final Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					updateOfferwallButtons();
				}
			}, 1000);
		}
	}
	
    public RenderSurfaceView getView() {
    	return mSurfaceView;
    }

	public DisplayMetrics getDisplayMetrics() {
		// Builds new metrics on each call from the default display.
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		return metrics;
	}

	public Typeface getTypeface(String path) {
		return Typeface.createFromAsset(getAssets(), path);
	}
	
	public Context getContext() {
		return this;
	}
	
	public Engine getEngine() {
		return mEngine;
	}
	
	public int getWidth() {
		return mEngine.getWidth();
	}
	
	public int getHeight() {
		return mEngine.getHeight();
	}
	
	public int getScreenOrientation() {
	    final Configuration config = getResources().getConfiguration();
	    int orientation = ORIENTATION_PORTRAIT;

	    // Maps each Configuration orientation to this class's codes; any other value gives
	    // ORIENTATION_UNDEFINED.
	    if      (config.orientation == Configuration.ORIENTATION_LANDSCAPE) orientation = ORIENTATION_LANDSCAPE;
	    else if (config.orientation == Configuration.ORIENTATION_PORTRAIT) orientation = ORIENTATION_PORTRAIT;
	    else if (config.orientation == Configuration.ORIENTATION_SQUARE) orientation = ORIENTATION_SQUARE;
	    else orientation = ORIENTATION_UNDEFINED;

	    return orientation;
	}
	
	public static long getTimePassedMillis() {
		return millisPassed;
	}
	
	public static void updateTimePassedMillis() {
		// A zero startTime means not started. For example, a first call at T stores T, and a call
		// at T+5000 sets millisPassed to 5000.
		if (startTime == 0L) {
			startTime = System.currentTimeMillis();
		} else {
			millisPassed = System.currentTimeMillis() - startTime;
		}		
	}
	
	/**
	 * Every track method here does nothing while instance is null and otherwise sends one event to
	 * the default tracker. Social, click and window events carry the value 1.
	 */
	public static void trackSocialEvent(String labelName) {
		if (instance != null) {
			GoogleAnalytics.getInstance(instance).getDefaultTracker().sendEvent("Game Event", "Social", labelName, 1L);
		}
	}
	
	public static void trackClickEvent(String labelName) {
		if (instance != null) {
			GoogleAnalytics.getInstance(instance).getDefaultTracker().sendEvent("UI Event", "Click", labelName, 1L);
		}
	}
	
	public static void trackWindowEvent(String labelName) {
		if (instance != null) {
			GoogleAnalytics.getInstance(instance).getDefaultTracker().sendEvent("UI Event", "Show window", labelName, 1L);
		}
	}
	
	public static void trackGameEvent(String category, String labelName) {
		trackGameEvent(category, labelName, 1L);
	}
	
	public static void trackGameEvent(String category, String labelName, long value) {
		if (instance != null) {
			GoogleAnalytics.getInstance(instance).getDefaultTracker().sendEvent("Game Event", category, labelName, value);
		}
	}

	public static void trackCashEvent(String labelName, long cost) {
		if (instance != null) {
			GoogleAnalytics.getInstance(instance).getDefaultTracker().sendEvent("Currency Event", "Cash", labelName, cost);
		}
	}

	public static void trackCashProfitEvent(String labelName, long profit) {
		if (instance != null) {
			GoogleAnalytics.getInstance(instance).getDefaultTracker().sendEvent("Currency Event", "Cash Profit", labelName, profit);
		}
	}	
	
	public static void trackGoldEvent(String labelName, long cost) {
		if (instance != null) {
			GoogleAnalytics.getInstance(instance).getDefaultTracker().sendEvent("Currency Event", "Gold", labelName, cost);
		}
	}
	
	public static void trackGoldProfitEvent(String labelName, long profit) {
		if (instance != null) {
			GoogleAnalytics.getInstance(instance).getDefaultTracker().sendEvent("Currency Event", "Gold Profit", labelName, profit);
		}
	}
	
	public static void trackDiamondsEvent(String labelName, long cost) {
		if (instance != null) {
			GoogleAnalytics.getInstance(instance).getDefaultTracker().sendEvent("Currency Event", "Diamonds", labelName, cost);
		}
	}
	
	public static void trackDiamondsProfitEvent(String labelName, long profit) {
		if (instance != null) {
			GoogleAnalytics.getInstance(instance).getDefaultTracker().sendEvent("Currency Event", "Diamonds Profit", labelName, profit);
		}
	}
	
	public static void trackXpProfitEvent(String labelName, long profit) {
		if (instance != null) {
			GoogleAnalytics.getInstance(instance).getDefaultTracker().sendEvent("Currency Event", "XP Profit", labelName, profit);
		}
	}
	
	public static boolean hasFocus() {
		return mFocused;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Sends activity touches to onSceneTouchEvent(MotionEvent), which returns false unless a
		// subclass overrides it.
		return onSceneTouchEvent(event);
	}
	
	public synchronized boolean onSceneTouchEvent(MotionEvent event) {
		return false;
	}
	
	/**
	 * Must run before onCreate, which reads platform and alarm; version is shown on the loading
	 * screen.
	 */
	public static void init(Alarm _alarm, String _appID, Platform _platform, String _version, boolean _isBeta, boolean _isPremium) {
		platform = _platform;
		alarm = _alarm;
		appID = _appID;
		version = _version;
		isBeta = _isBeta;
		isPremium = _isPremium;
	}
	
	public static Platform getPlatform() {
		return platform;
	}
	
	public static String getAppId() {
		return appID;
	}
	
	public static String getVersion() {
		return version;
	}
	
	public static boolean isBeta() {
		return isBeta;
	}
	
	public static boolean isPremium() {
		return isPremium;
	}
	
	public static void resetAlarm() {
		// Clears status-bar notifications, then resets the alarm, both for the current instance.
		alarm.removeNotificationsFromStatusBar(instance);
		alarm.reset(instance);
    }
	
	public static void createAlarm() {
		alarm.create(instance);
    }
	
	public static void showMessageInStatusbar(String message) {
		alarm.showMessageInStatusbar(message);
	}
	
	public static boolean showNotification(Context context, int flag, String message) {
		return alarm.showNotification(context, flag, message);
	}

	public static void togglePushNotifications() {
		alarm.togglePushNotifications();
	}
	
	public static boolean pushNotificationsEnabled() {
		return alarm.pushNotificationsEnabled();
	}
	
	public String getPreferredLocale() {
		// Reads the stored locale from game state, or null when none is saved.
		return dcm.getGameStateProperty("locale", null);
	}
	
	public String getActiveLocale() {
		// Picks a language in this order: a stored preference that is in the available list; else
		// the first entry matching the device language, with zh_TW and zh_CN needing an exact
		// match; else the first entry. For example, a de_DE device with ["en","de_AT"] returns
		// "de_AT", since both give ISO3 "deu". An empty list makes get(0) throw.
		ArrayList<String> languages = F.toArrayList(game.getAvailableLanguages());

		Locale locale = Locale.getDefault();
		String preferred = getPreferredLocale();

		if (preferred != null && !preferred.equals("") && languages.contains(preferred)) {
			return preferred;
		}
		
		Iterator<String> iterator = languages.iterator();
		while (iterator.hasNext()) {
			String lang = iterator.next();
			Locale l = new Locale(lang.split("_")[0]);
			
			if (locale.equals(Locale.TRADITIONAL_CHINESE)) {
				if (lang.equalsIgnoreCase("zh_TW")) {
					return lang;
				}
			} else if (locale.equals(Locale.SIMPLIFIED_CHINESE)) {
				if (lang.equalsIgnoreCase("zh_CN")) {
					return lang;
				}
			} else {
				if (locale.getISO3Language().equalsIgnoreCase(l.getISO3Language())) {
					return lang;
				}
			}
		}
		
		return languages.get(0);
	}
	
    public void localeHasChanged() {}
	
	public void setLocale(String localeAsString) {
        // Blank or null input does nothing. zh_CN and zh_TW map to the Chinese locale constants,
        // and pt_BR and es_LA map to the bare language.
        if (localeAsString != null && !localeAsString.trim().equals("")) {
            Locale newLocale = new Locale(localeAsString);
            
    		if (localeAsString.equalsIgnoreCase("zh_CN")) {
    			newLocale = Locale.SIMPLIFIED_CHINESE;
    		} else if (localeAsString.equalsIgnoreCase("zh_TW")) {
    			newLocale = Locale.TRADITIONAL_CHINESE;
    		} else if (localeAsString.equalsIgnoreCase("pt_BR")) {
    			newLocale = new Locale("pt");
    		} else if (localeAsString.equalsIgnoreCase("es_LA")) {
    			newLocale = new Locale("es");
    		}

            // The JVM default changes even when the resources already use this locale.
            Locale.setDefault(newLocale);
            
            final Locale locale = newLocale;
            // Only a change in display name stores the choice and reloads. On the UI thread that
            // means closing and clearing windows, updating the resource configuration, flushing
            // cached layouts, reloading the HUD and calling localeHasChanged().
            if (!locale.getDisplayName().equals(getResources().getConfiguration().locale.getDisplayName())) {
            	dcm.setGameStateProperty("locale", localeAsString);

                executeOnUiThread(new Runnable() {
					@Override
					public void run() {
						WindowManager.closeAll();
						WindowManager.clear();

                        Configuration config = new Configuration();
                        config.locale = locale;
                        getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
                        getResources().flushLayoutCache();

                        hud.reload();
                        localeHasChanged();
					}
				});
            }
        }
	}
	
	public static boolean isTablet() {
		return isTablet;
	}
	
	public static String getDeviceID() {
		// Turns an empty device id into null.
		return TapjoyConnectCore.getDeviceID().equals("") ? null : TapjoyConnectCore.getDeviceID();
	}
	
	public void newGame() {
    	// Wipes all stored data, then ends the process, so the next launch starts from scratch.
    	dcm.truncateAllData();
    	trackGameEvent("New game", "New game");
		killApp();
	}
	
	public static void executeOnUiThread(Runnable action) {
		// Runs the action inline on the main thread; from any other thread it posts through
		// instance, which must be set.
		if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
			action.run();
		} else {
			instance.runOnUiThread(action);
		}
	}
	
	public void onUserPaused() {
		WindowManager.closeAll();
	}
	
	public void onUserResumed() {
		// Refreshes only a visible HUD after loading; hud must be non-null.
		if (hud.isVisible() && isLoadingCompleted()) {
			hud.update(true);			
		}
	}
	
	public void purchase(PricePoint pp) {
		// Keep-alive makes the pause caused by the billing screen skip the surface pause and the
		// teardown branch.
		mKeepAlive = true;
		
		// Beta builds show a message instead of buying.
		if (isBeta) {
			ErrorMessage.show("Not available during beta test");
		} else {
			try {
				// The API manager is told about the intent first; its failure is logged and the
				// purchase goes on.
				ApiManager.purchaseIntent(instance, pp.name);
			} catch (Exception ex) {
				F.debug(ex);
			}
			
			if (getPlatform() == Platform.GOOGLE_PLAY) {
				try {
					// Uses billing API version 3 and type inapp, with the user key as the
					// developer payload. The flow starts only when RESPONSE_CODE is 0, and the
					// result comes back through onActivityResult under RC_BUY.
					Bundle buyIntentBundle = mService.getBuyIntent(3, getPackageName(), pp.name, "inapp", game.getUserKey());
					PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
					
					if (buyIntentBundle.getInt("RESPONSE_CODE") == 0) {
						// The three trailing zeros are the flags mask, flags values and extra
						// flags.
						startIntentSenderForResult(pendingIntent.getIntentSender(), RC_BUY, new Intent(),
								Integer.valueOf(0).intValue(), Integer.valueOf(0).intValue(), Integer.valueOf(0).intValue());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				trackWindowEvent("Google Play purchase flow");
			}
			
			if (getPlatform() == Platform.AMAZON) {
				F.debug("Amazon purchase flow");
				trackWindowEvent("Amazon purchase flow");
			    // The Amazon result arrives through the observer registered in onStart.
			    PurchasingManager.initiatePurchaseRequest(pp.name);
			}
		}
	}
	
	public Bitmap getScreenshot() {
		// The bitmap matches the surface view's current size, and the view draws itself onto it.
		Bitmap bitmap = F.createTransparentImage(getView().getWidth(), getView().getHeight());
		Canvas canvas = new Canvas(bitmap);
		getView().draw(canvas);
		return bitmap;
	}
	
	public int getTouchEventX(Scene scene, MotionEvent event) {
		// Pointer index 0 is the first touch.
		return getTouchEventX(scene, event, 0);
	}
	
	public int getTouchEventX(Scene scene, MotionEvent event, int pointer) {
		RenderSurfaceView view = mSurfaceView;
		// The view's on-screen offset is read on every call, so moving the view does not shift the
		// converted coordinates.
		view.getLocationOnScreen(mViewLocation);
		return scene.getEventX(event, mViewLocation[0], view.getMeasuredWidth(), pointer);
	}
	
	public int getTouchEventY(Scene scene, MotionEvent event) {
		return getTouchEventY(scene, event, 0);
	}
	
	public int getTouchEventY(Scene scene, MotionEvent event, int pointer) {
		RenderSurfaceView view = mSurfaceView;
		view.getLocationOnScreen(mViewLocation);
		return scene.getEventY(event, mViewLocation[1], view.getMeasuredHeight(), pointer);
	}

	/**
	 * Default per-scene handlers; a subclass overrides these to react to keys, and otherwise the
	 * Activity behaviour applies.
	 */
	public boolean onKeyDown(Scene scene, int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	public boolean onKeyUp(Scene scene, int keyCode, KeyEvent event) {
		return super.onKeyUp(keyCode, event);
	}

	public boolean onTrackballEvent(Scene scene, MotionEvent motionEvent) {
		return super.onTrackballEvent(motionEvent);
	}
	
	/**
	 * The override flag affects only onKeyDown; onKeyUp returns early whenever the listener
	 * returns true.
	 */
	public void setOnKeyListener(SceneOnKeyListener listener, boolean overrideOnKeyEvent) {
		mOverrideOnKeyEvent = overrideOnKeyEvent;
		sceneOnKeyListener = listener;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// With override on, a true from the listener ends here. With override off, the scene
		// handler still runs, and its result replaces the listener's.
		boolean ret = false;

		if (sceneOnKeyListener != null) {
			ret = sceneOnKeyListener.onKeyDown(getEngine().getScene(), keyCode, event);

			if (mOverrideOnKeyEvent) {
				if (ret) {
					return ret;
				}				
			}
		}
		
		ret = onKeyDown(getEngine().getScene(), keyCode, event);

		return ret;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean ret = false;

		// Unlike onKeyDown, a true from the listener always stops the scene handler here.
		if (sceneOnKeyListener != null) {
			ret = sceneOnKeyListener.onKeyUp(getEngine().getScene(), keyCode, event);
			
			if (ret) {
				return ret;
			}
		}
		
		ret = onKeyUp(getEngine().getScene(), keyCode, event);
		
		return ret;
		
	}

	@Override
	public boolean onTrackballEvent(MotionEvent motionEvent) {
		return onTrackballEvent(getEngine().getScene(), motionEvent);
	}

	@Override
	public boolean onSceneTouchEvent(Scene scene, MotionEvent motionEvent) {
		return super.onTouchEvent(motionEvent);
	}
	
	private void log(String text) {
		if (LOG) {
			F.debug(text);
		}
	}
	
	public static boolean bool(String resourceName) {
		// These lookups return false, 0 or the empty string when instance is null or the name has
		// no resource. A positive id is required before reading the value.
		if (instance != null) {
			final int id = getBooleanResourceID(resourceName);
			if (id > 0) {
				return instance.getResources().getBoolean(id);
			}
		}
		return false;
	}
	
	public static int integer(String resourceName) {
		if (instance != null) {
			final int id = getIntegerResourceID(resourceName);
			if (id > 0) {
				return instance.getResources().getInteger(id);
			}
		}
		return 0;
	}
	
	public static String string(String resourceName) {
		if (instance != null) {
			final int id = getStringResourceID(resourceName);
			if (id > 0) {
				return instance.getResources().getString(id);
			}
		}
		return "";
	}
	
	@SuppressWarnings("null")
	public static String string(String resourceName, Object... formatArgs) {
		if (instance != null) {
			final int id = getStringResourceID(resourceName);
			if (id > 0) {
				return instance.getResources().getString(id, formatArgs);
			}
		}
		return "";
	}
	
	public static String string(Context context, String resourceName) {
		// The Context overloads use the given context's resources and package, so they also work
		// before instance is set.
		if (context != null) {
			final int id = context.getResources().getIdentifier(resourceName, "string", context.getPackageName());
			if (id > 0) {
				return context.getResources().getString(id);
			}
		}
		return "";
	}
	
	@SuppressWarnings("null")
	public static String string(Context context, String resourceName, Object... formatArgs) {
		if (context != null) {
			final int id = context.getResources().getIdentifier(resourceName, "string", context.getPackageName());
			if (id > 0) {
				return context.getResources().getString(id, formatArgs);
			}
		}
		return "";
	}
	
	public static String plural(String resourceName, int quantity) {
		// quantity chooses the plural form the resources define for the current locale.
		if (instance != null) {
			final int id = getPluralResourceID(resourceName);
			if (id > 0) {
				return instance.getResources().getQuantityString(id, quantity);
			}
		}
		return "";
	}
	
	@SuppressWarnings("null")
	public static String plural(String resourceName, int quantity, Object... formatArgs) {
		if (instance != null) {
			final int id = getPluralResourceID(resourceName);
			if (id > 0) {
				return instance.getResources().getQuantityString(id, quantity, formatArgs);
			}
		}
		return "";
	}
	
	public static String plural(Context context, String resourceName, int quantity) {
		if (context != null) {
			final int id = context.getResources().getIdentifier(resourceName, "plurals", context.getPackageName());
			if (id > 0) {
				return context.getResources().getQuantityString(id, quantity);
			}
		}
		return "";
	}
	
	@SuppressWarnings("null")
	public static String plural(Context context, String resourceName, int quantity, Object... formatArgs) {
		if (context != null) {
			final int id = context.getResources().getIdentifier(resourceName, "plurals", context.getPackageName());
			if (id > 0) {
				return context.getResources().getQuantityString(id, quantity, formatArgs);
			}
		}
		return "";
	}
	
	public View findViewByName(String name) {
		return findViewById(getResources().getIdentifier(name, "id", getPackageName()));
	}
	
	public View findViewByName(View view, String name) {
		// A null view throws NullPointerException, which is caught, so the method returns null
		// instead.
		View found = null;
		try {
			found = view.findViewById(getResources().getIdentifier(name, "id", getPackageName()));
		} catch (NullPointerException npe) {
		}
		return found;
	}
	
	// GETTERS FOR RESOURCES BY NAME
	public static int getPluralResourceID(String resourceName) {
		// Each of these lookups returns 0 when instance is null or no resource has the name, and
		// logs a debug line in either case.
		int resId = 0;
		if (instance != null) {
			resId = instance.getResources().getIdentifier(resourceName, "plurals", instance.getPackageName());
		}
		if (resId == 0) F.debug("getPluralResourceID == null for resource name: '"+resourceName+"'");
		return resId;
	}
	
	public static int getStringResourceID(String resourceName) {
		int resId = 0;
		if (instance != null) {
			resId = instance.getResources().getIdentifier(resourceName, "string", instance.getPackageName());
		}
		if (resId == 0) F.debug("getStringResourceID == null for resource name: '"+resourceName+"'");
		return resId;
	}
	
	public static int getIntegerResourceID(String resourceName) {
		int resId = 0;
		if (instance != null) {
			resId = instance.getResources().getIdentifier(resourceName, "integer", instance.getPackageName());
		}
		if (resId == 0) F.debug("getIntegerResourceID == null for resource name: '"+resourceName+"'");
		return resId;
	}
	
	public static int getBooleanResourceID(String resourceName) {
		int resId = 0;
		if (instance != null) {
			resId = instance.getResources().getIdentifier(resourceName, "bool", instance.getPackageName());
		}
		if (resId == 0) F.debug("getBooleanResourceID == null for resource name: '"+resourceName+"'");
		return resId;
	}
	
	public static int getLayoutResourceID(String resourceName) {
		int resId = 0;
		if (instance != null) {
			resId = instance.getResources().getIdentifier(resourceName, "layout", instance.getPackageName());
		}
		if (resId == 0) F.debug("getLayoutResourceID == null for resource name: '"+resourceName+"'");
		return resId;
	}
	
	public static int getDrawableResourceID(String resourceName) {
		int resId = 0;
		if (instance != null) {
			resId = instance.getResources().getIdentifier(resourceName, "drawable", instance.getPackageName());
		}
		if (resId == 0) F.debug("getDrawableResourceID == null for resource name: '"+resourceName+"'");
		return resId;
	}
	
	public static int getRawResourceID(String resourceName) {
		int resId = 0;
		if (instance != null) {
			resId = instance.getResources().getIdentifier(resourceName, "raw", instance.getPackageName());
		}
		if (resId == 0) F.debug("getRawResourceID == null for resource name: '"+resourceName+"'");
		return resId;
	}
	
	public static int getMenuResourceID(String resourceName) {
		int resId = 0;
		if (instance != null) {
			resId = instance.getResources().getIdentifier(resourceName, "menu", instance.getPackageName());
		}
		if (resId == 0) F.debug("getRawResourceID == null for resource name: '"+resourceName+"'");
		return resId;
	}
	
	public void handleOrder(String itemName, String orderId) {
		// Null or empty names are ignored. The name is matched trimmed and case-insensitively
		// against regular and gold-reward price points.
		if (itemName != null && !itemName.equals("")) {
			ArrayList<PricePoint> pricepoints = ApiManager.getPricePoints();
			pricepoints.addAll(ApiManager.getGoldRewardPricePoints());
			
			String description = "";
			String category = "";
			int amount = 0;
			boolean found = false;
			
			for (PricePoint pp : pricepoints) {
				// found is set only when a currency amount is positive. A matching entry with no
				// amounts still reports purchaseSuccess and lets a later duplicate match.
				if (!found && pp.name.trim().equalsIgnoreCase(itemName.trim())) {
					String s = "";
					// A name ending in the sale suffix adds " (SALE)" to the tracked category.
					if (pp.name.endsWith(PricePoint.PRICEPOINT_SALE_SUFFIX)) s = " (SALE)";
					
					// Every positive amount is credited. The tracked category and amount come from
					// the last one, in the order diamonds, gold, cash. For example, 10 diamonds
					// and 500 gold credits both and tracks Gold, 500.
					if (pp.diamondsAmount > 0) {
						AddCurrency.diamondsPurchased(pp.diamondsAmount);
						description = pp.diamondsAmount+" diamonds";
						category = "Diamonds"+s;
						amount = pp.diamondsAmount;
						found = true;
					}
					if (pp.goldAmount > 0) {
						AddCurrency.goldPurchased(pp.goldAmount);
						description = pp.goldAmount+" gold";
						category = "Gold"+s;
						amount = pp.goldAmount;
						found = true;
					}
					if (pp.cashAmount > 0) {						
						AddCurrency.cashPurchased(pp.cashAmount);
						description = pp.cashAmount+" cash";
						category = "Cash"+s;
						amount = pp.cashAmount;
						found = true;
					}
					
					ApiManager.purchaseSuccess(instance, itemName);
				}
			}
			
			// Tracking happens only when something was credited.
			if (description != null && !description.equals("")) {
				trackGameEvent("Purchase", category, amount);
			}
		}
	}
	
	public void handleOrder(GetJarManager.PricePointGetJar pp) {
		if (pp == null) {
			F.debug("!! *** Purchase.handleOrder: PricePointGetJar == NULL!!");
			return;
		}
		F.debug("Purchase.handleOrder.PricePointGetJar: "+pp.toName());
		
		int amount = 0;
		// Credits only the first positive amount in the order diamonds, gold, cash, unlike the
		// overload above, which credits each of them.
		if (pp.diamondsAmount > 0) {
			AddCurrency.diamondsPurchased(pp.diamondsAmount);
			amount = pp.diamondsAmount;
		} else if (pp.goldAmount > 0) {
			AddCurrency.goldPurchased(pp.goldAmount);
			amount = pp.goldAmount;
		} else if (pp.cashAmount > 0) {
			AddCurrency.cashPurchased(pp.cashAmount);
			amount = pp.cashAmount;
		}
		
		ApiManager.purchaseSuccessGetJar(instance, pp.getJarGoldPrice);
		// The category is the capitalized currency name, and the value is the credited amount, or
		// 0 when none was positive.
		trackGameEvent("Purchase with GetJar", F.capitalizeFirstLetter(pp.currencyName()), amount);
	}
	
	public static String getKeyHash() {
		try {
			// Looks up the package named after the runtime class's Java package. A failed lookup
			// or missing algorithm gives null.
			PackageInfo info = 
				instance.getPackageManager().getPackageInfo(
					instance.getClass().getPackage().getName(), 
					PackageManager.GET_SIGNATURES);
			
			// Only the first signature is used: "SHA" selects SHA-1, and the digest is
			// Base64-encoded with DEFAULT flags, which end it with a newline.
			for (Signature signature : info.signatures) {
				
			    MessageDigest md = MessageDigest.getInstance("SHA");
			    md.update(signature.toByteArray());
			    return Base64.encodeToString(md.digest(), Base64.DEFAULT);
			}
		} catch (PackageManager.NameNotFoundException e) {
			F.debug(e);
		} catch (NoSuchAlgorithmException e) {
			F.debug(e);
		}
		return null;	
	}
	
	private void checkMetrics() {
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		
		int widthPixels = metrics.widthPixels;
		int heightPixels = metrics.heightPixels;
		
		float widthDpi = metrics.xdpi;
		float heightDpi = metrics.ydpi;
		
		// Inches are pixels divided by the physical dpi on each axis. For example, 1280x800 at 160
		// dpi is 8 by 5 inches, a diagonal of 9.43, so tablet; 800x480 at 240 dpi is 3.33 by 2, a
		// diagonal of 3.89, so phone.
		float widthInches = widthPixels / widthDpi;
		float heightInches = heightPixels / heightDpi;
		
		double diagonalInches = Math.sqrt((widthInches * widthInches) + (heightInches * heightInches));
		if (diagonalInches >= 7)  isTablet = true;
		else  isTablet = false;
	}
	
	private void checkReferrer() {
		// Only launches that carry URI data are inspected.
		Uri uri = getIntent().getData();
		if (uri != null) {
			// A utm_source parameter sets the campaign from the URI path. Otherwise a referrer
			// parameter goes to the tracker and is saved in game state as INSTALL_REFERRER.
			if (uri.getQueryParameter("utm_source") != null) {
				EasyTracker.getTracker().setCampaign(uri.getPath());
			} else if (uri.getQueryParameter("referrer") != null) {
				EasyTracker.getTracker().setReferrer(uri.getQueryParameter("referrer"));
				dcm.setGameStateProperty("INSTALL_REFERRER", uri.getQueryParameter("referrer"));
			}
		}
	}
	
	private void checkStrictMode() {
		// Applies only on API levels above 9.
		if (Build.VERSION.SDK_INT > 9) {
			if (USE_STRICT_THREAD_POLICY) {
				StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
					.detectAll()
					.penaltyLog()
					.penaltyDialog()
					.build());

				StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
					.detectAll()
					.penaltyLog()
					.build());
			} else {
				StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
					.permitAll()
					.build());
			}
		}
	}
	
	/**
	 * On connect, asks for owned inapp items with a null continuation token, so only the first
	 * page is read. Each item is credited through handleOrder and consumed, so items still owned
	 * from a failed consume are handled here.
	 */
	ServiceConnection mServiceConn = new ServiceConnection() {
	   @Override
	   public void onServiceDisconnected(ComponentName name) {
	       mService = null;
	   }

	   @Override
	   public void onServiceConnected(ComponentName name, IBinder service) {
	       mService = IInAppBillingService.Stub.asInterface(service);
	       if (mService != null) {
	    	   String purchaseToken = null;
	    	   Bundle ownedItems;
	    	   
		       try {
	    	       ownedItems = mService.getPurchases(3, getPackageName(), "inapp", purchaseToken);
	    	       int response = ownedItems.getInt("RESPONSE_CODE");
	    	       
	    	       if (response == 0) {
		    	       ArrayList<String> inappPurchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
		    	       
		    	       for (int i = 0; inappPurchaseDataList != null && i < inappPurchaseDataList.size(); ++i) {
		    	    	   String purchaseData = inappPurchaseDataList == null ? "" : inappPurchaseDataList.get(i);
		    	    	   
		    	    	   // A bad JSON entry is skipped and the loop goes on. A RemoteException
		    	    	   // ends the whole scan.
		    	    	   try {
							JSONObject jo = new JSONObject(purchaseData);
						    String sku = jo.getString("productId");
						    
						    if (sku != null) {
							    F.debug(sku+" already owned");
							    handleOrder(sku, jo.getString("orderId"));
						    }
						
						    mService.consumePurchase(3, getPackageName(), jo.getString("purchaseToken"));
					   	} catch (JSONException e) {
					   		e.printStackTrace();
					   	}
		    	       }
		    	   }
	    	   } catch (RemoteException e) {
	    		   e.printStackTrace();
	    	   }
	       }
	   }
	};
	
	/**
	 * Tracks whether the thread was started, so the getters can tell whether to build a new one.
	 */
	class SimpleThread extends Thread {
		
		private boolean isRunning = false;
		
		public boolean isRunning() {
			return isRunning;
		}
		
		@Override
		public void start() {
			// Repeat calls while marked running do nothing, instead of throwing as Thread.start()
			// would.
			if (!isRunning) {
				isRunning = true;
				super.start();				
			}
		}
		
		/**
		 * The anonymous threads in the two getters override run() without calling this one, so
		 * their flag stays true after the loop ends; resume() nulls the fields, so the getters
		 * build new threads anyway.
		 */
		@Override
		public void run() {
			isRunning = true;
			super.run();
			isRunning = false;
		}
		
	}
}
