// Stand-in for the e3roid engine's bitmap loader (the game's modified copy reads the game's own assets).
package com.e3roid.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import engine.GameActivity;

import java.io.IOException;
import java.io.InputStream;

public class BitmapUtil {

	/**
	 * Decodes an asset keeping its alpha channel (ARGB_8888), e.g. for hit tests on transparent pixels.
	 */
	public static Bitmap getAlphaBitmapFromAsset(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		return decode(path, options);
	}

	public static Bitmap getBitmapFromAsset(String path) {
		return decode(path, null);
	}

	private static Bitmap decode(String path, BitmapFactory.Options options) {
		InputStream is = null;
		try {
			is = GameActivity.instance.getAssets().open(path);
			return BitmapFactory.decodeStream(is, null, options);
		} catch (IOException e) {
			Debug.e("Failed to load asset " + path, e);
			return null;
		} finally {
			if (is != null)
				try {
					is.close();
				} catch (IOException e) {
				}
		}
	}
}
