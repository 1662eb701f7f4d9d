/*
 * Draws the SDK's small icons into 64x64 ARGB bitmaps on demand and keeps each bitmap in the Icon
 * that drew it, so later calls return the same object. Fixed icons are static fields, while the
 * per-type circles are created the first time each type is asked for, picked by enum ordinal from
 * a colour table. The accumulation mark has its own holder class. The shared typeface field starts
 * as the platform default and is read by views that style their text, such as the title in
 * OfferDescriptionView.
 */
package com.galtafen;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;

import com.galtafen.model.GaltaFenAdType;

/**
 * The SDK's font and its plain built-in images, drawn when first used: one coloured circle per ad
 * type, the close button, the rating stars and the accumulation mark.
 */
public class TypeImages {
	/**
	 * Public and mutable: a view picks up whatever value is assigned here before it is built.
	 */
	public static Typeface typeface = Typeface.DEFAULT;

	public static final Icon closeIcon = new Icon(Icon.CLOSE, 0xFFD03030);
	public static final Icon fullStar = new Icon(Icon.STAR, 0xFFFFC000);
	public static final Icon halfStar = new Icon(Icon.HALF_STAR, 0xFFFFC000);

	// AUTO_SELECT, PURCHASE, FREE_TRIAL, REGISTRATION, MOBILE_CONTENT, VIDEO, APP_INSTALL
	private static final int[] typeColors = {0xFF808080, 0xFFE08020, 0xFF20A0E0, 0xFF9050D0, 0xFFD04090, 0xFFE03030, 0xFF30B050};
	/**
	 * Filled lazily by getTypeBitmap and kept the same length as typeColors, so one ordinal
	 * indexes both arrays.
	 */
	private static final Icon[] typeIcons = new Icon[typeColors.length];

	public static Bitmap getTypeBitmap(GaltaFenAdType type) {
		// The colour is chosen by position, so reordering the enum changes which colour each type
		// gets, and an ordinal of 7 or more throws ArrayIndexOutOfBoundsException.
		int i = type.ordinal();
		if (typeIcons[i] == null) {
			typeIcons[i] = new Icon(Icon.CIRCLE, typeColors[i]);
		}
		return typeIcons[i].getBitmap();
	}

	public static class AccumulationImageProvider {
		private static final Icon icon = new Icon(Icon.SQUARE, 0xFF2080F0);

		public static Bitmap getBitmap() {
			return icon.getBitmap();
		}
	}

	public static class Icon {
		static final int CIRCLE = 0, CLOSE = 1, STAR = 2, HALF_STAR = 3, SQUARE = 4;
		private static final int SIZE = 64;
		private final int shape;
		private final int color;
		private Bitmap bitmap;

		Icon(int shape, int color) {
			this.shape = shape;
			this.color = color;
		}

		public Bitmap getBitmap() {
			if (bitmap == null) {
				// Drawn once on the first call and cached in the field; every later call returns
				// this same Bitmap.
				bitmap = Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(bitmap);
				Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
				paint.setColor(color);
				if (shape == SQUARE) {
					canvas.drawRect(4, 4, SIZE - 4, SIZE - 4, paint);
				} else if (shape == STAR || shape == HALF_STAR) {
					if (shape == HALF_STAR) {
						// Clipping to the left 32 px before drawing the whole star leaves only its
						// left half.
						canvas.clipRect(0, 0, SIZE / 2, SIZE);
					}
					Path star = new Path();
					for (int i = 0; i < 10; i++) {
						// Ten vertices 36 degrees apart, starting straight up at -90 degrees; even
						// i are the five tips at radius 32 and odd i the inner corners at 12.8, so
						// i=0 lands at (32, 0).
						double angle = Math.PI * i / 5 - Math.PI / 2;
						float radius = i % 2 == 0 ? SIZE / 2f : SIZE / 5f;
						float x = SIZE / 2f + (float) (radius * Math.cos(angle));
						float y = SIZE / 2f + (float) (radius * Math.sin(angle));
						if (i == 0) {
							star.moveTo(x, y);
						} else {
							star.lineTo(x, y);
						}
					}
					star.close();
					canvas.drawPath(star, paint);
				} else {
					// A radius of 30 leaves a 2 px margin inside the 64 px bitmap.
					canvas.drawCircle(SIZE / 2f, SIZE / 2f, SIZE / 2f - 2, paint);
					if (shape == CLOSE) {
						// the word on the button: a white X
						paint.setColor(0xFFFFFFFF);
						paint.setTextSize(SIZE / 2f);
						paint.setTextAlign(Paint.Align.CENTER);
						paint.setTypeface(Typeface.DEFAULT_BOLD);
						// Ascent is negative, so moving the baseline down by half of (ascent +
						// descent) centres the glyph's height on y = 32 instead of setting its
						// baseline there.
						canvas.drawText("X", SIZE / 2f, SIZE / 2f - (paint.ascent() + paint.descent()) / 2, paint);
					}
				}
			}
			return bitmap;
		}
	}
}
