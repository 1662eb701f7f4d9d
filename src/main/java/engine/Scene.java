package engine;

import android.view.MotionEvent;

import com.e3roid.lifecycle.E3LifeCycle;
import com.e3roid.opengl.GLHelper;

import common.F;

import drawables.Image;
import drawables.Sprite;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

import objects.SpriteHolder;

public class Scene implements E3LifeCycle {
	protected Engine engine;
	private static boolean paused = true;
	private static boolean reload = false;
	private static boolean preloadingNeeded = true;
	private static boolean viewportChanged = true;	

	public static GL11 gl;
	public static boolean fullPaintJobDone = false;

	private static int viewport_x;
	private static int viewport_y;
	private static int viewport_width;
	private static int viewport_height;

	private static int prev_viewport_x;
	private static int prev_viewport_y;
	private static int prev_viewport_width;
	private static int prev_viewport_height;

	private static Layer[] layers;
	private static Layer defaultLayer;
	private static int layersAmount = 0;
	private static int scene_x, scene_y;

	@Override
	public void finalize() {
		try {
			clear();
			super.finalize();
		} catch (Throwable e) {

		}
	}

	public static void setLayers(Layer[] layerDefinition) {
		layers = layerDefinition;
		layersAmount = layers.length;
		Layer layer;
		for (int l = 0; l < layersAmount; l++) {
			layer = layers[l];
			if (layer.isDefault())
				defaultLayer = layer;
		}
	}

	public static void clear() {

		try {
			for (int l = 0; l < layersAmount; l++) {
				if (gl != null) {
					for (SpriteHolder spriteHolder : layers[l].getHolders()) {
						if (spriteHolder != null && spriteHolder.sprite != null)
							spriteHolder.sprite.unloadBuffer(gl);
					}
				}
				layers[l].clear();
			}
			Image.clearCache();
		} catch (Exception e) {
			F.debug(e);
		}
	}

	public static Layer getDestinationLayer(Sprite sprite) {
		if (sprite == null)
			return null;

		for (int l = 0; l < layersAmount; l++) {
			if (!layers[l].isDefault() && layers[l].test(sprite))
				return layers[l];
		}
		return defaultLayer;
	}

	public static void update() {
		if (layers == null)
			return;

		ArrayList<SpriteHolder> holders;
		int n, i;
		for (Layer layer : layers) {
			try {
				if (layer != null) {
					holders = layer.getHolders();
					n = holders.size();
					for (i = 0; i < n; i++)
						holders.get(i).onSceneUpdate();
				}
			} catch (Exception e) {
				F.debug(e);
			}
		}
	}

	public void onDraw(GL10 _gl) {

		Scene.gl = (GL11) _gl;
		GameActivity.updateTimePassedMillis();

		if (Scene.paused)
			return;

		viewport_x = Engine.viewport.x;
		viewport_y = Engine.viewport.y;
		viewport_width = Engine.viewport.width;
		viewport_height = Engine.viewport.height;

		// check if the viewport has changed
		// we will use that later to determine if we need to check boundingbox
		// for drawing.
		if (viewport_x != prev_viewport_x || viewport_y != prev_viewport_y
				|| viewport_width != prev_viewport_width
				|| viewport_height != prev_viewport_height) {
			viewportChanged = true;
			prev_viewport_x = viewport_x;
			prev_viewport_y = viewport_y;
			prev_viewport_width = viewport_width;
			prev_viewport_height = viewport_height;
		} else {
			viewportChanged = false;
		}

		Scene.gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
		Viewport.lookAtScene(Scene.gl);
		Layer layer;

		try {

			/**
			 * Preloading all the needed sprites. What we will do is we will
			 * loop through all layers and dump any found SpriteHolders to a
			 * single ArrayList without doubles. We will then loop through that
			 * ArrayList & upload the found textures to GL.
			 * 
			 * Once we have completed the painting of all sprites, we will
			 * unbind any GL buffers and change the loading mode to off.
			 */
			if (preloadingNeeded) {
				preloadingNeeded = false;
				ArrayList<Sprite> loadStack = new ArrayList<Sprite>();
				for (int l = 0; l < layersAmount; l++) {
					layer = layers[l];
					layer.update();
					if (layer.getHolders() != null) {
						for (SpriteHolder holder : layer.getHolders()) {
							if (holder != null && holder.sprite != null
									&& !loadStack.contains(holder.sprite)) {
								loadStack.add(holder.sprite);
							}
						}
					}
				}

				// Keeping track of progress to be able to approximate the
				// loading time.
				int len = loadStack.size();
				Sprite sprite;
				for (int i = 0; i < len; i++) {
					sprite = loadStack.get(i);

					if (sprite != null) {
						sprite.onLoadSurface(gl, false);
						this.bindSprite(Scene.gl, sprite);
						this.paintSprite(Scene.gl, sprite, 0, 0, 1.0f, 1.0f,
								false);
						this.unbindSprite(Scene.gl);
					}

					LoadingScreenProgress.setPaintingProgress(i * LoadingScreenProgress.MAX_PROGRESS / len);
				}

				loadStack.clear();
				LoadingScreenProgress.setPaintingProgress(LoadingScreenProgress.MAX_PROGRESS);
			}

			else if (LoadingScreenProgress.isReady()) {

				SpriteHolder holder;

				for (int l = 0; l < layersAmount; l++) {
					layer = layers[l];
					layer.update();
					scene_x = (int) (viewport_x * layer.getMoveSpeed());
					scene_y = (int) (viewport_y * layer.getMoveSpeed());

					String lastPaintedSprite = null;

					if (layer.isVisible() && layer.getHolders() != null) {
						ArrayList<SpriteHolder> layerHolders = layer
								.getHolders();
						int len = layerHolders.size();
						for (int i = 0; i < len; i++) {
							holder = layerHolders.get(i);

							// Optimize the loop and check for visibility before
							// binding.
							if (!drawSprite(holder)) {
								continue;
							}

							// Updating any objects on screen. Note that this
							// will
							// be repeated for sprites on multiple layers.
							holder.onPaintOnScene();

							// Painting the sprites onto the screen.
							// Optimisation: If we know that we will be drawing
							// same sprite multiple times, we will do that once
							// before
							// processing the holder next time.
							String newIdentifier = holder.sprite
									.getIdentifier();
							if (lastPaintedSprite == null
									|| !lastPaintedSprite
											.equals(newIdentifier)) {
								unbindSprite(Scene.gl);
								this.bindSprite(Scene.gl, holder.sprite);
							}

							// If we are painting the same sprite again and
							// again, we don't have to
							// bind that each time.

							this.paintSprite(Scene.gl, holder.sprite,
									holder.getX() + scene_x, holder.getY()
											+ scene_y, holder.getScaleX(),
									holder.getScaleY(), holder.isMirrored());

							lastPaintedSprite = newIdentifier;

							// Sprites must be reset to normal after drawing
							// otherwise they will
							// be drawn mirrored next time!
							if (holder.isMirrored())
								lastPaintedSprite = null;
						}
					}
				}
				unbindSprite(Scene.gl);
				fullPaintJobDone = true;
			}
		} catch (Exception e) {
			F.debug(e);
		}
		reload = false;
	}

	private boolean drawSprite(SpriteHolder holder) {
		if (!holder.isVisible())
			return false;

		return holder.isWithinViewport(viewportChanged, viewport_x, viewport_y,
				viewport_width, viewport_height);
	}

	private void bindSprite(GL11 gl, Sprite sprite) {
		sprite.onLoadSurface(gl, reload);

		gl.glBindTexture(GL11.GL_TEXTURE_2D, sprite.getTextureID());
		gl.glLoadIdentity();

		if (Engine.useVBO) {
			GLHelper.bindBuffer(gl, sprite.getGeneratedHardwareId()[0]);
			GLHelper.vertexZeroPointer(gl);
			GLHelper.bindBuffer(gl, sprite.getGeneratedTextureBufferId()[0]);
			GLHelper.texCoordZeroPointer(gl);
			GLHelper.bindElementBuffer(gl, sprite.getGeneratedHardwareId()[1]);
		} else {
			GLHelper.vertexPointer(gl, sprite.getVertexBuffer());
			GLHelper.texCoordPointer(gl, sprite.getCoordBuffer());
		}
	}

	private void paintSprite(GL11 gl, Sprite sprite, int x, int y,
			float scaleX, float scaleY, boolean isMirrored) {
		gl.glPushMatrix();
		gl.glTranslatef(x, y, 0f);
		if (scaleX != 0 || scaleY != 0) {
			gl.glTranslatef(1.0f, 1.0f, 0.0f);
			gl.glScalef(scaleX, scaleY, 1f);
			gl.glTranslatef(-1.0f, -1.0f, 0.0f);
		}

		if (isMirrored) {
			gl.glScalef(-1f, 1f, 1f);
			gl.glTranslatef(-sprite.getWidth(), 0f, 0f);
			gl.glCullFace(GL11.GL_FRONT);
		}

		if (Engine.useVBO)
			gl.glDrawElements(GL11.GL_TRIANGLE_FAN, 4,
					GL11.GL_UNSIGNED_SHORT, 0);
		else
			gl.glDrawElements(GL11.GL_TRIANGLE_FAN, 4,
					GL11.GL_UNSIGNED_SHORT, sprite.getIndiceBuffer());

		gl.glPopMatrix();
		if (isMirrored) {
			gl.glTranslatef(sprite.getWidth(), 0f, 0f);
			gl.glCullFace(GL11.GL_BACK);
			gl.glScalef(-1f, 1f, 1f);
		}

		GLHelper.checkError(gl);
	}

	private void unbindSprite(GL11 gl) {
		GLHelper.bindBuffer(gl, 0);
		GLHelper.bindElementBuffer(gl, 0);
	}

	// Pausing a scene will make all scenes stop drawing.
	public static void setPaused(boolean value) {
		paused = value;
	}

	// This is used to help determine if a scene is paused or not.
	public boolean isPaused() {
		return Scene.paused;
	}

	@Override
	public void onResume() {
		Scene.paused = false;
	}

	@Override
	public void onPause() {
		Scene.paused = true;
	}

	@Override
	public void onDispose() {
		clear();
	}

	public void onLoadEngine(Engine engine) {
		this.engine = engine;
	}

	// This will load all texture surfaces used by this Scene on the next draw.
	public void reload() {
		Scene.reload = true;
	}

	public int getEventX(MotionEvent e, int viewLocationX, float measuredWidth) {
		return getEventX(e, viewLocationX, measuredWidth, 0);
	}

	public int getEventX(MotionEvent e, int viewLocationX, float measuredWidth,
			int id) {
		float cleaner_x = e.getX(id) - viewLocationX;
		return (int) (engine.getWidth() / measuredWidth * cleaner_x);
	}

	public int getEventY(MotionEvent e, int viewLocationY, float measuredHeight) {
		return getEventY(e, viewLocationY, measuredHeight, 0);
	}

	public int getEventY(MotionEvent e, int viewLocationY,
			float measuredHeight, int id) {
		float cleaner_y = e.getY(id) - viewLocationY;
		return (int) (engine.getHeight() / measuredHeight * cleaner_y);
	}
}
