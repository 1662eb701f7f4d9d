/*
 * Draws a "+amount" label beside an icon into a new ARGB bitmap, all in the constructor: it sizes
 * the bitmap from the icon and the measured text, centres both vertically, then draws the text
 * twice. Callers read the bitmap and an identifier made from the icon path and the amount. The
 * label holds the bitmap until clear() recycles it.
 */
package drawables;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import engine.GameActivity;

import managers.ResourceManager;

/**
 * "+amount" in the label font after the icon of what was earned, drawn into a bitmap.
 */
public class ProfitLabel {
	private Bitmap bitmap;
	private String identifier;

	public ProfitLabel(Image icon, long amount) {
		String text = "+" + amount;
		// The same icon and amount always give the same identifier, e.g. path "a.png" and 50 give
		// "a.png_50".
		identifier = icon.getAssetPath() + "_" + amount;

		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTypeface(ResourceManager.getLabelFont());
		paint.setTextSize(GameActivity.integer("FONT_LABEL_SIZE"));
		paint.setStrokeWidth(3);
		Paint.FontMetricsInt metrics = paint.getFontMetricsInt();

		Bitmap iconBitmap = icon.getBitmap();
		int iconWidth = icon.getWidth();
		int iconHeight = icon.getHeight();
		// Four pixels of padding, two on each side, match the offsets of 2 added to x and y below.
		int textWidth = (int) Math.ceil(paint.measureText(text)) + 4;
		int textHeight = metrics.descent - metrics.ascent + 4;
		int height = Math.max(iconHeight, textHeight);

		// Math.max(1, ...) keeps both sides at least one pixel, because createBitmap rejects a
		// zero size, e.g. for an empty icon of width 0.
		bitmap = Bitmap.createBitmap(Math.max(1, iconWidth + textWidth), Math.max(1, height), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		if (iconBitmap != null && !iconBitmap.isRecycled())
			canvas.drawBitmap(iconBitmap, new Rect(0, 0, iconWidth, iconHeight),
					new Rect(0, (height - iconHeight) / 2, iconWidth, (height + iconHeight) / 2), null);

		float x = iconWidth + 2;
		// The baseline centres the text box in the height, adds the 2 pixels of padding, and
		// subtracts the negative ascent so the glyph tops start at the box top. E.g. height 40,
		// textHeight 30 and ascent -22 give y = 5 + 2 + 22 = 29.
		float y = (height - textHeight) / 2 + 2 - metrics.ascent;
		// dark outline first, so the white text reads on any ground
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.BLACK);
		canvas.drawText(text, x, y, paint);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.WHITE);
		canvas.drawText(text, x, y, paint);
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public String getIdentifier() {
		return identifier;
	}

	/**
	 * After this getBitmap returns null, and a second call does nothing.
	 */
	public void clear() {
		if (bitmap != null)
			bitmap.recycle();
		bitmap = null;
	}
}
