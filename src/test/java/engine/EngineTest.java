/*
 * Builds a Game activity, an Engine sized to the game's background and a Scene, with the resulting
 * viewport kept for the tests. Checks cover the Viewport's screen mapping, zoom and panning,
 * TileGrid neighbours, layer sorting and viewport culling of SpriteHolders, and frame drawing
 * through a GL proxy that returns 0, false or null. Screen capture and LoadingScreenProgress
 * readiness are checked too. setUp reassigns GameActivity's statics and the engine before each
 * test, since later code reads them from there.
 */
package engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.e3roid.opengl.RenderSurfaceView;
import com.soldarix.isoengine.R;

import drawables.BitmapSprite;
import drawables.Sprite;

import game.Game;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.Arrays;

import javax.microedition.khronos.opengles.GL11;

import objects.MoveModifier;
import objects.SpriteHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The engine as the game wires it: the viewport over the scene, its layers, frames and the
 * loading progress.
 */
@RunWith(RobolectricTestRunner.class)
public class EngineTest {
	private Game game;
	private Engine engine;
	private Viewport viewport;
	private int sceneWidth, sceneHeight;
	// a GL that does nothing
	private GL11 gl = (GL11) Proxy.newProxyInstance(GL11.class.getClassLoader(), new Class<?>[] { GL11.class },
			(proxy, method, args) -> method.getReturnType() == int.class ? 0 : method.getReturnType() == boolean.class ? false : null);

	@Before
	public void setUp() {
		game = Robolectric.buildActivity(Game.class).get();
		GameActivity.instance = game;
		GameActivity.game = game;
		sceneWidth = GameActivity.integer("BACKGROUND_WIDTH");
		sceneHeight = GameActivity.integer("BACKGROUND_HEIGHT");
		engine = GameActivity.mEngine = new Engine(game, sceneWidth, sceneHeight);
		engine.onLoadScene(new Scene());
		viewport = Engine.viewport;

		// A plain loading screen carrying views under the progress bar and counter ids, so
		// progress updates find both.
		FrameLayout loadingScreen = new FrameLayout(game);
		loadingScreen.addView(new ProgressBar(game));
		loadingScreen.getChildAt(0).setId(R.id.progressbar);
		loadingScreen.addView(new TextView(game));
		loadingScreen.getChildAt(1).setId(R.id.progress_counter);
		GameActivity.mLoadingScreen = loadingScreen;
	}

	/**
	 * Backdates the private static startTime by reflection, so the minimum duration counts as
	 * passed without waiting, then recomputes the total.
	 */
	private static void progressStartedAgo(long millis) throws Exception {
		Field start = LoadingScreenProgress.class.getDeclaredField("startTime");
		start.setAccessible(true);
		start.setLong(null, System.currentTimeMillis() - millis);
		LoadingScreenProgress.updateTotalProgress();
	}

	@Test
	public void aTileCentreOnScreenMapsBackToTheTile() {
		Game.grid = new TileGrid();
		Game.grid.addTiles();
		for (Tile tile : Arrays.asList(Game.grid.getTile(10, 20), Game.grid.getTile(40, 3))) {
			// The scene pixel plus the viewport offset, scaled from viewport size to engine size,
			// gives the screen point that getPoint must map back to the same tile.
			int screenX = (tile.getCenterPixelX() + viewport.x) * engine.getWidth() / viewport.width;
			int screenY = (tile.getCenterPixelY() + viewport.y) * engine.getHeight() / viewport.height;
			assertSame(tile, Game.grid.inside(viewport.getPoint(screenX, screenY)));
		}
	}

	@Test
	public void zoomStaysWithinItsLimitsAroundTheCentre() {
		viewport.setCenter(sceneWidth / 2, sceneHeight / 2);
		// x and y hold the negated scene offset, so the centre in scene pixels is minus x plus
		// half the width.
		int centreX = -viewport.x + viewport.width / 2;
		int centreY = -viewport.y + viewport.height / 2;

		// 100 is clamped to MAX_ZOOM, and the width becomes the engine width times it. The centre
		// holds within 2 pixels of rounding.
		viewport.setZoom(100);
		assertEquals(Viewport.MAX_ZOOM, viewport.getZoom(), 1e-9);
		assertEquals((int) (engine.getWidth() * Viewport.MAX_ZOOM), viewport.width);
		assertEquals(centreX, -viewport.x + viewport.width / 2, 2);
		assertEquals(centreY, -viewport.y + viewport.height / 2, 2);

		viewport.setZoom(0);
		assertEquals(Viewport.MIN_ZOOM, viewport.getZoom(), 1e-9);
		assertEquals((int) (engine.getHeight() * Viewport.MIN_ZOOM), viewport.height);
	}

	@Test
	public void zoomingOutPastTheSceneKeepsTheScreensShapeWithinTheScene() {
		for (int[] screen : new int[][] { { 320, 470 }, { 960, 480 } }) {
			// A tall 320 by 470 screen and a wide 960 by 480 one. MAX_ZOOM is raised to 100, so
			// the scene size alone bounds the zoom, and the view keeps the screen's ratio within
			// 0.01.
			Viewport view = new Viewport(screen[0], screen[1], sceneWidth, sceneHeight);
			Viewport.MAX_ZOOM = 100;
			view.setZoom(100);
			assertTrue(view.width <= sceneWidth && view.height <= sceneHeight);
			assertEquals((double) screen[0] / screen[1], (double) view.width / view.height, 0.01);
		}
	}

	@Test
	public void aTileOnTheLastColumnAndRowHasOnlyTheNeighboursInTheGrid() {
		Game.grid = new TileGrid();
		Game.grid.addTiles();
		Tile corner = Game.grid.getTile(Game.grid.getTileCountX() - 1, Game.grid.getTileCountY() - 1);
		// Neighbours past the last column and row are left out, leaving the corner tile 2.
		assertEquals(2, corner.getNeighbours().size());
	}

	@Test
	public void panningStopsAtTheSceneEdgesAndEdgeScrollingWaits() throws Exception {
		// A huge move clamps the offset to its range: 0 one way, the viewport size less the scene
		// size the other.
		viewport.move(100000, 100000, false);
		assertEquals(0, viewport.x);
		assertEquals(0, viewport.y);
		viewport.move(-100000, -100000, false);
		assertEquals(viewport.width - sceneWidth, viewport.x);
		assertEquals(viewport.height - sceneHeight, viewport.y);

		// dragging at the screen edge scrolls at most once in 150 ms
		viewport.move(100, 50);
		int x = viewport.x;
		viewport.move(100, 50);
		assertEquals(x, viewport.x);
		// After 200 ms the next edge move goes through by its full 100.
		Thread.sleep(200);
		viewport.move(100, 50);
		assertEquals(x + 100, viewport.x);
	}

	@Test
	public void aResumedSceneDrawsOnlyTheHoldersInsideTheViewport() throws Exception {
		// Counts paint calls per holder in an array, which the anonymous subclasses can write to.
		final int[] painted = new int[2];
		SpriteHolder inside = new SpriteHolder() {
			public void onPaintOnScene() {
				painted[0]++;
			}
		};
		SpriteHolder outside = new SpriteHolder() {
			public void onPaintOnScene() {
				painted[1]++;
			}
		};
		inside.setSprite(new BitmapSprite(Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888), "images/inside.png", false));
		outside.setSprite(new BitmapSprite(Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888), "images/outside.png", false));
		// One holder sits 10 pixels inside the viewport's top-left corner, the other 500 pixels
		// beyond its bottom-right corner.
		inside.setLocation(-viewport.x + 10, -viewport.y + 10);
		outside.setLocation(-viewport.x + viewport.width + 500, -viewport.y + viewport.height + 500);
		// Loading and painting are at maximum and the minimum time has passed, so loading counts
		// as ready before frames are drawn.
		LoadingScreenProgress.setLoadingProgress(LoadingScreenProgress.MAX_PROGRESS);
		LoadingScreenProgress.setPaintingProgress(LoadingScreenProgress.MAX_PROGRESS);
		progressStartedAgo(LoadingScreenProgress.MIN_DURATION_MILLIS + 1);

		engine.onSurfaceCreated(gl, null);
		engine.onSurfaceChanged(gl, engine.getWidth(), engine.getHeight());
		// Frames drawn while paused paint no holder.
		engine.onPause();
		engine.onDrawFrame(gl);
		engine.onDrawFrame(gl);
		assertEquals(0, painted[0]);

		// After resume, frames paint only the holder inside the viewport.
		engine.onResume();
		engine.onDrawFrame(gl);
		engine.onDrawFrame(gl);
		assertTrue(painted[0] > 0);
		assertEquals(0, painted[1]);
	}

	@Test
	public void aCaptureRequestWritesTheScreenOnce() {
		// The surface view is measured and laid out at engine size, so the capture has pixels to
		// read.
		RenderSurfaceView view = new RenderSurfaceView(game);
		view.measure(View.MeasureSpec.makeMeasureSpec(engine.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(engine.getHeight(), View.MeasureSpec.EXACTLY));
		view.layout(0, 0, engine.getWidth(), engine.getHeight());
		GameActivity.mSurfaceView = view;
		File capture = new File(Engine.getCaptureScreenPath());
		// Deleted first, so a non-empty file proves this frame wrote it.
		capture.delete();

		// The flag is cleared after one frame, so no further capture is requested.
		engine.captureScreen = true;
		engine.onDrawFrame(gl);
		assertTrue(capture.length() > 0);
		assertFalse(engine.captureScreen);
	}

	@Test
	public void loadingIsReadyOnlyWithLoadingPaintingAndTheMinimumTimeDone() throws Exception {
		// Just after the start the minimum time has not passed, so full progress is not yet ready.
		LoadingScreenProgress.startProgress();
		LoadingScreenProgress.setLoadingProgress(LoadingScreenProgress.MAX_PROGRESS);
		LoadingScreenProgress.setPaintingProgress(LoadingScreenProgress.MAX_PROGRESS);
		assertFalse(LoadingScreenProgress.isReady());

		progressStartedAgo(LoadingScreenProgress.MIN_DURATION_MILLIS + 1);
		// Even with the time passed, painting progress at 0 keeps it from being ready.
		LoadingScreenProgress.setPaintingProgress(0);
		assertFalse(LoadingScreenProgress.isReady());
		LoadingScreenProgress.setPaintingProgress(LoadingScreenProgress.MAX_PROGRESS);
		assertTrue(LoadingScreenProgress.isReady());
	}

	@Test
	public void layersTakeSpritesByPathAndDrawInZOrder() {
		// Layers match sprites by path prefix. The objects layer, with an empty pattern, takes the
		// other sprites, and the holder whose sprite is null joins none.
		Layer tiles = new Layer("images/tile"), objects = new Layer(""), icons = new Layer("images/icon_");
		Scene.setLayers(new Layer[] { tiles, objects, icons });
		SpriteHolder tile = holder("images/tile.png", 0, 0), icon = holder("images/icon_cash.png", 9, 0);
		SpriteHolder hotel = holder("images/hotel.png", 5, 0), bar = holder("images/bar.png", 5, 0);
		SpriteHolder front = holder("images/airport.png", 5, 1), back = holder("images/road1.png", 2, 0);
		SpriteHolder gone = holder("images/gone.png", 0, 0);
		gone.setSprite(null);
		for (Layer layer : new Layer[] { tiles, objects, icons })
			layer.update();

		// road1 has z-index 2, so it comes first. bar and hotel tie at z-index 5 and priority 0,
		// so they fall to name order. airport's priority 1 puts it last.
		assertEquals(Arrays.asList(tile), tiles.getHolders());
		assertEquals(Arrays.asList(icon), icons.getHolders());
		// z-index, then z-priority, then the sprite's name
		assertEquals(Arrays.asList(back, bar, hotel, front), objects.getHolders());

		// hotel's z-index drops to 1, and bar is removed and added again. On the next update bar
		// takes its sorted place, giving hotel, road1, bar, airport.
		hotel.setZindex(1);
		objects.remove(bar);
		objects.add(bar);
		objects.update();
		assertEquals(Arrays.asList(hotel, back, bar, front), objects.getHolders());
	}

	@Test
	public void aHolderWhoseSpriteIsDroppedAndSetAgainJoinsTheDefaultLayerAgain() {
		// a default layer may have no pattern at all
		Layer objects = new Layer(null);
		Scene.setLayers(new Layer[] { new Layer("images/tile"), objects });
		// Dropping the sprite and setting it again must bring the holder back into the default
		// layer, with the 10-pixel width of its bitmap.
		SpriteHolder hotel = holder("images/hotel.png", 0, 0);
		Sprite sprite = hotel.sprite;
		hotel.setSprite(null);
		objects.update();
		hotel.setSprite(sprite);
		objects.update();
		assertEquals(Arrays.asList(hotel), objects.getHolders());
		assertEquals(10, hotel.getWidth());
	}

	@Test
	public void theViewportTestFollowsEveryMoveOfAHolder() {
		SpriteHolder holder = holder("images/hotel.png", 0, 0);
		// At 5000,5000 the holder lies outside an 800 by 480 view; moved back to 100,100, it lies
		// inside.
		holder.setLocation(5000, 5000);
		assertFalse(holder.isWithinViewport(true, 0, 0, 800, 480));
		holder.setLocation(100, 100);
		holder.setLocation(100, 100);
		assertTrue(holder.isWithinViewport(false, 0, 0, 800, 480));
		// its move modifier takes it out of sight
		holder.setMoveModifier(new MoveModifier(100, 100, 5000, 5000, 0));
		assertFalse(holder.isWithinViewport(false, 0, 0, 800, 480));
	}

	/**
	 * Wraps a blank 10 by 10 bitmap under the given path, so layer matching goes by the path and
	 * every holder is 10 pixels wide.
	 */
	private static SpriteHolder holder(String path, int zIndex, int zPriority) {
		SpriteHolder holder = new SpriteHolder();
		holder.setZindex(zIndex);
		holder.setZpriority(zPriority);
		holder.setSprite(new BitmapSprite(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888), path, false));
		return holder;
	}
}
