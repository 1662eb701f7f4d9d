package drawables;

import android.graphics.Bitmap;

import javax.microedition.khronos.opengles.GL11;

/**
 * A sprite over a bitmap drawn in code, e.g. profit labels.
 */
public class BitmapSprite extends Sprite {
	private boolean recycleWhenUnloaded;

	public BitmapSprite(Bitmap bitmap, String identifier, boolean recycleWhenUnloaded) {
		super(bitmap, identifier, 1);
		this.recycleWhenUnloaded = recycleWhenUnloaded;
	}

	@Override
	public void unloadBuffer(GL11 gl) {
		super.unloadBuffer(gl);
		if (recycleWhenUnloaded && bitmap != null)
			bitmap.recycle();
	}
}
