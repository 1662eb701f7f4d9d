/*
 * Drives the GL surface. The constructor takes the screen size for the camera. onLoadScene
 * installs the scene, its layers from the game and a static viewport. The GLSurfaceView callbacks
 * set GL state, track the surface size and draw each frame. A captureScreen request is used up by
 * the next drawn frame, which hands the capture to the UI thread. sleep() skips drawing until
 * wakeUp().
 */
package engine;

import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.os.Build;

import com.e3roid.opengl.Camera;

import common.F;

import java.io.File;
import java.io.FileOutputStream;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

/**
 * The renderer of the surface view: keeps the camera, the viewport over the scene and the scene,
 * draws a frame and takes a screen capture when asked.
 */
public class Engine implements GLSurfaceView.Renderer {
	/**
	 * Static, so other classes read the viewport without an engine reference; it is null until
	 * onLoadScene runs.
	 */
	public static Viewport viewport;
	public static boolean useVBO = true;

	public boolean freeze = false;
	/**
	 * onDrawFrame checks this flag and clears it, so one request gives one capture.
	 */
	public boolean captureScreen = false;

	private GameActivity activity;
	private Camera camera;
	private Scene scene;
	private int sceneWidth, sceneHeight;
	// surface size in pixels
	private int width, height;
	private boolean sleeping = false;

	public Engine(GameActivity activity, int sceneWidth, int sceneHeight) {
		this.activity = activity;
		this.sceneWidth = sceneWidth;
		this.sceneHeight = sceneHeight;
		// Starts at the display size; onSurfaceChanged replaces it with the surface's own size.
		width = MetaData.getScreenWidthPixels(activity);
		height = MetaData.getScreenHeightPixels(activity);
		camera = new Camera(width, height);
	}

	public static String getCaptureScreenPath() {
		return new File(GameActivity.instance.getCacheDir(), "screenshot.jpg").getAbsolutePath();
	}

	public Camera getCamera() {
		return camera;
	}

	public Scene getScene() {
		return scene;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	/**
	 * The layers come from the game; the viewport needs the camera and GameActivity.mEngine.
	 */
	public void onLoadScene(Scene scene) {
		this.scene = scene;
		Scene.setLayers(GameActivity.game.getListOfLayers());
		// Built from the surface size at the moment of the call; a later onSurfaceChanged does not
		// rebuild it.
		viewport = new Viewport(width, height, sceneWidth, sceneHeight);
	}

	public void onResume() {
		if (scene != null)
			scene.onResume();
	}

	public void onPause() {
		if (scene != null)
			scene.onPause();
	}

	public void onDispose() {
		if (scene != null)
			scene.onDispose();
	}

	public void sleep() {
		sleeping = true;
	}

	public void wakeUp() {
		sleeping = false;
	}

	public boolean preserveGLContext() {
		// True on Honeycomb and later.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		gl.glClearColor(0f, 0f, 0f, 1f);
		gl.glDisable(GL10.GL_DEPTH_TEST);
		gl.glDisable(GL10.GL_DITHER);
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glEnable(GL10.GL_BLEND);
		// A source factor of ONE expects the textures' colours to be premultiplied by alpha.
		gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		// Back faces are culled, so quads must wind the way Sprite builds them.
		gl.glEnable(GL10.GL_CULL_FACE);
		gl.glCullFace(GL10.GL_BACK);
		// a new context has none of the textures
		if (scene != null)
			scene.reload();
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		this.width = width;
		this.height = height;
		gl.glViewport(0, 0, width, height);
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		if (sleeping)
			return;

		Viewport.lookAtHUD((GL11) gl);
		if (scene != null)
			scene.onDraw(gl);

		// The flag is cleared before posting, so the next frame does not post a second capture.
		if (captureScreen) {
			captureScreen = false;
			// The capture runs on the UI thread, not on the GL thread that draws.
			GameActivity.executeOnUiThread(new Runnable() {
				public void run() {
					captureScreen();
				}
			});
		}
	}

	/**
	 * Writes the surface view to getCaptureScreenPath() as JPEG and tells the game.
	 */
	private void captureScreen() {
		// Any failure goes only to F.debug, and screenshotIsTaken is then not called.
		try {
			Bitmap bitmap = activity.getScreenshot();
			FileOutputStream out = new FileOutputStream(getCaptureScreenPath());
			// JPEG at quality 90.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
			GameActivity.game.screenshotIsTaken();
		} catch (Exception e) {
			F.debug(e);
		}
	}
}
