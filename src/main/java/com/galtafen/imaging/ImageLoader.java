package com.galtafen.imaging;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.galtafen.NetworkUtils;

/**
 * Loads a remote image into an ImageView in the background.
 */
public class ImageLoader {

	/**
	 * Shows the placeholder resource (when not 0) until the image arrives, then runs onLoaded (when
	 * not null). A failed download leaves the view as it is.
	 */
	public static void loadImage(final ImageView view, final String url, int placeholderResId, final Runnable onLoaded) {
		if (placeholderResId != 0) {
			view.setImageResource(placeholderResId);
		}
		final Handler mainThread = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = NetworkUtils.downloadBitmap(url);
				if (bitmap != null) {
					mainThread.post(new Runnable() {
						@Override
						public void run() {
							view.setImageBitmap(bitmap);
							if (onLoaded != null) {
								onLoaded.run();
							}
						}
					});
				}
			}
		}).start();
	}
}
