package drawables;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

import com.e3roid.drawable.texture.AssetTexture;

import java.util.EnumMap;
import java.util.HashMap;

import managers.ResourceManager;

/**
 * A sprite from an asset image, loaded once per path. The identifier is the asset path, so layers
 * pick images by path.
 */
public class Image extends Sprite {
	private static HashMap<String, Image> cache = new HashMap<String, Image>();

	private String assetPath;
	private int frames;
	private EnumMap<AssetTexture.Filter, Image> filtered = new EnumMap<AssetTexture.Filter, Image>(AssetTexture.Filter.class);

	private Image(String assetPath, String identifier, Bitmap bitmap, int frames) {
		super(bitmap, identifier, frames);
		this.assetPath = assetPath;
		this.frames = frames;
	}

	public static Image fromCache(String assetPath) {
		return fromCache(assetPath, 1);
	}

	/**
	 * An image of frames side by side; its width is one frame's. A missing asset gives an empty
	 * image (size 0), which is never drawn.
	 */
	public static synchronized Image fromCache(String assetPath, int frames) {
		Image image = cache.get(assetPath);
		if (image == null) {
			image = new Image(assetPath, assetPath, ResourceManager.getBitmapUnscaled(assetPath), frames);
			cache.put(assetPath, image);
		}
		return image;
	}

	public static synchronized void clearCache() {
		cache.clear();
	}

	public String getAssetPath() {
		return assetPath;
	}

	/**
	 * A tinted copy, made once per filter; its identifier is the path with the filter's name.
	 */
	public synchronized Image applyFilter(AssetTexture.Filter filter) {
		Image image = filtered.get(filter);
		if (image == null) {
			Bitmap tinted = null;
			if (bitmap != null) {
				ColorMatrix matrix = new ColorMatrix();
				if (filter == AssetTexture.Filter.RED)
					matrix.set(new float[] { 1, 0, 0, 0, 100, 0, 0.5f, 0, 0, 0, 0, 0, 0.5f, 0, 0, 0, 0, 0, 1, 0 });
				else if (filter == AssetTexture.Filter.GREEN)
					matrix.set(new float[] { 0.5f, 0, 0, 0, 0, 0, 1, 0, 0, 100, 0, 0, 0.5f, 0, 0, 0, 0, 0, 1, 0 });
				else if (filter == AssetTexture.Filter.GRAY)
					matrix.setSaturation(0);
				else if (filter == AssetTexture.Filter.SEMI_TRANSPARENT)
					matrix.setScale(1, 1, 1, 0.5f);

				tinted = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
				Paint paint = new Paint();
				paint.setColorFilter(new ColorMatrixColorFilter(matrix));
				new Canvas(tinted).drawBitmap(bitmap, 0, 0, paint);
			}
			image = new Image(assetPath, assetPath + "#" + filter.name().toLowerCase(), tinted, frames);
			filtered.put(filter, image);
		}
		return image;
	}
}
