/*
 * Tracks the visible part of the scene as a rectangle and keeps the OpenGL camera's view size in
 * step with a zoom factor. The offsets x and y are stored as negative numbers, so a view showing
 * scene pixel 600 at its left edge has x = -600. Every move, recentre and zoom clamps the offsets
 * so the view stays inside the scene. Screen touches are turned into scene coordinates using the
 * current offset and the ratio of view size to screen size. The zoom limits are worked out once in
 * the constructor from the physical screen size and are shared by all instances.
 */
package engine;

import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.MotionEvent;

import com.e3roid.opengl.Camera;
import com.e3roid.opengl.GLHelper;

import common.Point;
import common.Rectangle;

import javax.microedition.khronos.opengles.GL11;

public class Viewport extends Rectangle {
	private static int sceneWidth;
	private static int sceneHeight;
	private static int screenWidth;
	private static int screenHeight;
	private static double zoomfactor = 1;
	public static double MIN_ZOOM;
	public static double MAX_ZOOM;
	public static double DEFAULT_ZOOM;

	private static long mLastMoveTime;

	public Viewport(int screenWidth, int screenHeight, int sceneWidth,
			int sceneHeight) {
		super(0, 0, MetaData.getScreenWidthPixels(GameActivity.instance),
				MetaData.getScreenHeightPixels(GameActivity.instance));
		Viewport.sceneWidth = sceneWidth;
		Viewport.sceneHeight = sceneHeight;
		Viewport.screenWidth = screenWidth;
		Viewport.screenHeight = screenHeight;

		DisplayMetrics dm = new DisplayMetrics();
		GameActivity.instance.getWindowManager().getDefaultDisplay()
				.getMetrics(dm);

		// Calculations to get the screen size in centimeters. Used to make a guess on
		// what the best zoom for current screen is.
		double x = Math.pow(dm.widthPixels / dm.xdpi, 2);
		double y = Math.pow(dm.heightPixels / dm.ydpi, 2);
		
		// Screen size in centimeters
		double screenCentimeters = Math.sqrt(x + y) * 2.54;
		// We want to show same width everywhere, this is default we want to show when playing
		// the game on default zoom factor.
		double xPixelsOnDefaultZoom = 75;
		if (screenCentimeters <= 12)
			xPixelsOnDefaultZoom = 100;
		if(screenCentimeters >= 20)
			xPixelsOnDefaultZoom = 50;
		
		xPixelsOnDefaultZoom = screenCentimeters * xPixelsOnDefaultZoom;
		MIN_ZOOM = xPixelsOnDefaultZoom/(MetaData.getScreenWidthPixels(GameActivity.instance)); 
		
		MAX_ZOOM = MIN_ZOOM * 2.25f;
		DEFAULT_ZOOM = 1.55f * MIN_ZOOM;
		setDefaultZoom();

		mLastMoveTime = SystemClock.uptimeMillis();
	}

	/**
	 * Flipping the sign of the negative offsets gives the view's top-left corner in positive scene
	 * coordinates.
	 */
	public Rectangle getAbsoluteBounds() {
		return new Rectangle(Math.abs(this.x), Math.abs(this.y), this.width,
				this.height);
	}

	public void move(float move_x, float move_y) {
		move(move_x, move_y, true);
	}

	/**
	 * With the timer on, a move is applied only when more than 150 ms have passed since the last
	 * timed call. The timestamp is refreshed on every call, so a steady stream of calls less than
	 * 150 ms apart moves nothing.
	 */
	public void move(float move_x, float move_y, boolean checkTimer) {
		boolean update = false;
		if (!checkTimer) {
			update = true;
		}

		if (!update) {
			update = false;
			long now = System.currentTimeMillis();
			if (now - mLastMoveTime > 150) {
				update = true;
			}
			mLastMoveTime = now;
		}

		if (update) {
			// The offset is clamped to the range from -(sceneWidth - width) to 0. With a scene
			// 2000 wide and a view 800 wide, x = -100 moved by -1500 stops at -1200.
			this.x = (int) Math.max(
					Math.min(0, this.x + move_x),
					(Viewport.sceneWidth - this.width) * -1);

			this.y = (int) Math.max(Math.min(0, this.y + move_y),
					(Viewport.sceneHeight - this.height) * -1);
		}
	}

	/**
	 * Centring on x = 1000 with a view 800 wide gives x = -600, clamped the same way as in move.
	 */
	public void setCenter(int center_x, int center_y) {
		this.x = Math.max(Math.min(0, (center_x - (this.width / 2)) * -1),
				(Viewport.sceneWidth - this.width) * -1);

		this.y = Math.max(Math.min(0, (center_y - (this.height / 2)) * -1),
				(Viewport.sceneHeight - this.height) * -1);
	}

	public Point getPoint(MotionEvent e, int index) {
		return getPoint((int) e.getX(index), (int) e.getY(index));
	}

	public Point getPoint(MotionEvent e) {
		return getPoint((int) e.getX(), (int) e.getY());
	}

	public Point getPoint(Point p) {
		return getPoint(p.x, p.y);
	}

	/**
	 * Scene x is -x + width*sx/screenWidth. With x = -600, a view 1200 wide, a screen 800 wide and
	 * sx = 400, the result is 600 + 600 = 1200.
	 */
	public Point getPoint(int x, int y) {
		return new Point(this.x * -1 + ((this.width * x) / Viewport.screenWidth)
				, this.y * -1
						+ ((this.height * y) / Viewport.screenHeight));
	}

	public double getZoom() {
		return Viewport.zoomfactor;
	}

	public boolean setDefaultZoom() {
		return setZoom(DEFAULT_ZOOM);
	}

	/**
	 * Returns false and changes nothing when the camera is not available. The stored factor is the
	 * clamped request even when the view size is then capped to the scene.
	 */
	public boolean setZoom(double zoom) {
		if (GameActivity.instance != null && GameActivity.mEngine != null
				&& GameActivity.mEngine.getCamera() != null) {
			Camera cam = GameActivity.mEngine.getCamera();

			zoom = Math.min(MAX_ZOOM, zoom);
			zoom = Math.max(MIN_ZOOM, zoom);

			int new_width = (int) (Viewport.screenWidth * zoom);
			int new_height = (int) (Viewport.screenHeight * zoom);

			// Ensuring that we don't set a larger resolution than what our
			// scene demands.
			// There are a lot of black corners & stuttering if doing otherwise.
			if (new_width > Viewport.sceneWidth) {
				new_width = Viewport.sceneWidth;
				new_height = (Viewport.sceneWidth * Viewport.screenHeight)
						/ Viewport.screenWidth;
			}

			if (new_height > Viewport.sceneHeight) {
				new_height = Viewport.sceneHeight;
				new_width = (Viewport.sceneHeight * Viewport.screenWidth)
						/ Viewport.screenHeight;
			}

			int old_width = cam.getWidth();
			int old_height = cam.getHeight();

			Viewport.zoomfactor = zoom;
			cam.setView(new_width, new_height);
			this.width = cam.getWidth();
			this.height = cam.getHeight();
			// center on the new view area
			this.move((new_width - old_width) / 2,
					(new_height - old_height) / 2, false);
			return true;
		}

		return false;
	}

	/**
	 * Sets up an orthographic projection centred on the camera for the HUD, then returns to the
	 * modelview matrix so later drawing transforms models.
	 */
	public static void lookAtHUD(GL11 gl) {
		if (GameActivity.instance != null && GameActivity.mEngine != null
				&& GameActivity.mEngine.getCamera() != null) {
			Camera cam = GameActivity.mEngine.getCamera();
			GLHelper.switchToProjectionMatrix(gl, true);
			cam.switchToOrtho(gl);
			cam.lookAtOrthoCenter(gl);
			GLHelper.switchToModelViewMatrix(gl, true);
		}
	}

	/**
	 * Only switches to the modelview matrix. Scene sprites are positioned by their own
	 * translations.
	 */
	public static void lookAtScene(GL11 gl) {
		if (GameActivity.instance != null && GameActivity.mEngine != null
				&& GameActivity.mEngine.getCamera() != null) {
			GLHelper.switchToModelViewMatrix(gl);
		}
	}

	/**
	 * The offsets are set from the grid's top corner first. The zoom call that follows then shifts
	 * and clamps them to the default view size.
	 */
	public void centerCamera() {
		if(GameActivity.game.getGrid() != null) {
			this.x = -GameActivity.game.getGrid().getTopCorner().x + this.width/2;
			this.y = -GameActivity.game.getGrid().getTopCorner().y - 400;
			setZoom(DEFAULT_ZOOM);
		}
	}
}
