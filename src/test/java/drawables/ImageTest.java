/*
 * Builds a Game activity and sets it as GameActivity's static instance and game before each test.
 * Each test then loads asset images through Image.fromCache. Checks cover caching per path, frame
 * sizing, tinted copies, and the layer a profit label's holder lands in.
 */
package drawables;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.e3roid.drawable.texture.AssetTexture;

import engine.GameActivity;
import engine.Layer;
import engine.Scene;

import game.Game;

import java.util.ArrayList;
import java.util.Arrays;

import objects.SpriteHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Asset images as sprites: one per path, frames, tinted copies and profit labels.
 */
@RunWith(RobolectricTestRunner.class)
public class ImageTest {
	private Game game;

	@Before
	public void setUp() {
		game = Robolectric.buildActivity(Game.class).get();
		GameActivity.instance = game;
		GameActivity.game = game;
	}

	@Test
	public void anImageIsLoadedOncePerPathAndSizedByItsFrame() {
		// Four frames lie side by side, so each is a quarter of the bitmap's width and its full
		// height.
		Image fire = Image.fromCache("images/fire.png", 4);
		assertSame(fire, Image.fromCache("images/fire.png", 4));
		assertEquals(fire.getBitmap().getWidth() / 4, fire.getWidth());
		assertEquals(fire.getBitmap().getHeight(), fire.getHeight());
		// a missing asset gives an empty image, which the scene never draws
		assertEquals(0, Image.fromCache("images/missing.png").getWidth());
	}

	@Test
	public void aTintedCopyIsMadeOnceAndStaysInTheLayerOfItsImage() {
		Image tile = Image.fromCache("images/tile.png");
		// Each filter yields one cached copy with its own identifier but the source's asset path,
		// so a layer that matches by path takes it.
		Image red = tile.applyFilter(AssetTexture.Filter.RED);
		assertSame(red, tile.applyFilter(AssetTexture.Filter.RED));
		assertNotEquals(tile.getIdentifier(), red.getIdentifier());
		assertNotEquals(red.getIdentifier(), tile.applyFilter(AssetTexture.Filter.GRAY).getIdentifier());
		assertEquals(tile.getAssetPath(), red.getAssetPath());
		assertTrue(new Layer("images/tile").test(red));
		assertEquals(tile.getWidth(), red.getWidth());
	}

	@Test
	public void profitLabelsAreDrawnAboveTheObjects() {
		Layer objects = new Layer(""), icons = new Layer("images/icon_");
		Scene.setLayers(new Layer[] { objects, icons });
		SpriteHolder unit = new SpriteHolder();
		unit.setSprite(Image.fromCache("images/tile.png"));
		Image cash = Image.fromCache("images/icon_cash.png");
		ProfitLabel label = new ProfitLabel(cash, 120);
		// The label's bitmap is wider than the bare icon it is made from.
		assertTrue(label.getBitmap().getWidth() > cash.getWidth());

		// The unit stays alone in the catch-all objects layer. The label's holder goes to the icon
		// layer, which comes later in the layer array.
		unit.createLabels(new ArrayList<ProfitLabel>(Arrays.asList(label)));
		objects.update();
		icons.update();
		assertEquals(Arrays.asList(unit), objects.getHolders());
		assertEquals(1, icons.getHolders().size());
	}
}
