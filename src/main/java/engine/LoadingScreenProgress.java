/*
 * Computes a loading-bar value from three sources and shows it on the loading screen on the UI
 * thread. The total blends object loading at 10%, painting at 40% and elapsed time against
 * MIN_DURATION_MILLIS at 50%, each within 0 to MAX_PROGRESS. startProgress must run first for the
 * time share to count. isReady also reports ready after more than 3 seconds without an update once
 * more than 6 seconds have passed since the start.
 */
package engine;

import android.widget.ProgressBar;
import android.widget.TextView;

import com.soldarix.isoengine.R;

import java.util.Date;

public class LoadingScreenProgress {

	public static final int MAX_PROGRESS = 10000;
	public static final int MIN_DURATION_MILLIS = 6000;
	
	private static ProgressBar progressbar;
	private static TextView progresscounter;
	
	private static long startTime = 0;
	private static long lastUpdate = 0;
	
	private static int progressLoadingObjects;
	private static int progressPaintingObjects;
	private static int progressTotal;

	public static void startProgress() {
		startTime = (new Date()).getTime();
	}

	public static boolean isReady() {
		return progressTotal >= MAX_PROGRESS || (lastUpdate > 0 && startTime > 0 && (int)((new Date()).getTime() - lastUpdate) > 3000 && (int)((new Date()).getTime() - startTime) > MIN_DURATION_MILLIS);
	}
	
	public static void setLoadingProgress(int progress) {
		progressLoadingObjects = Math.max(0, Math.min(MAX_PROGRESS, progress));
		updateTotalProgress();
	}
	public static void setPaintingProgress(int progress) {
		progressPaintingObjects = Math.max(0, Math.min(MAX_PROGRESS, progress));
		updateTotalProgress();
	}
	public static void updateTotalProgress() {

		lastUpdate = (new Date()).getTime();
		
		int timerPassedMillis = startTime <= 0 ? 0 : (int)((new Date()).getTime() - startTime);
		// Elapsed time scaled to the progress range and capped: 3000 ms of 6000 gives 5000.
		int timerProgress = timerPassedMillis <= 0 ? 0 : Math.max(0, Math.min(MAX_PROGRESS, timerPassedMillis * MAX_PROGRESS / MIN_DURATION_MILLIS));
		
		// For example, loading 10000, painting 5000 and timer 5000 give (100000 + 200000 + 250000)
		// / 100 = 5500.
		progressTotal = (progressLoadingObjects  * 10 + progressPaintingObjects  * 40 + timerProgress * 50) / 100;
		
		// The views are looked up on the first update, so the loading screen must already exist by
		// then.
		if(progressbar == null) {
			progressbar = (ProgressBar)GameActivity.mLoadingScreen.findViewById(R.id.progressbar);
			progressbar.setMax(MAX_PROGRESS);
		}
		if(progresscounter == null)
			progresscounter = (TextView)GameActivity.mLoadingScreen.findViewById(R.id.progress_counter);
		
		GameActivity.executeOnUiThread(new Runnable() {
			public void run() {
				if(progressbar != null)
					progressbar.setProgress(progressTotal);
				if(progresscounter != null)
					progresscounter.setText(""+(int)Math.ceil((progressTotal * 100 / MAX_PROGRESS))+"%");
			}
		});
				
	}
	
}
