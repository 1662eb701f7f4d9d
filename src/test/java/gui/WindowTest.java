/*
 * Drives real windows (Dialog, ErrorMessage, CiaGuide) on a loaded island and checks
 * WindowManager's answers against the views in the activity's content frame. Each test loads a
 * fresh island, and tearDown closes every window and clears the manager so no window or focus
 * carries over. A window is found as the last child of the content frame, so dialogView only finds
 * the dialog while it is the view added most recently. Hiding a window updates the manager at
 * once, but its view stays in the frame until idle runs the closing animation.
 */
package gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import common.F;

import engine.GameActivity;

import game.Game;

import java.time.Duration;

import managers.WindowManager;

import objects.TestIsland;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The rules every window rests on, through real windows: one window of a kind, show and
 * hide, focus (the top window; guide clouds take none), the back key and closeAll.
 */
@RunWith(RobolectricTestRunner.class)
public class WindowTest {
	private Game game;
	private ViewGroup content;

	@Before
	public void setUp() {
		game = TestIsland.load();
		// Windows are added to this frame, so its child count shows whether a window's view is on
		// screen.
		content = (ViewGroup) game.findViewById(android.R.id.content);
	}

	@After
	public void tearDown() {
		// WindowManager is reached only through static calls, so without this its state would
		// carry into the next test.
		WindowManager.closeAll();
		WindowManager.clear();
	}

	/** Lets the closing animations end. */
	private static void idle() {
		// Runs main-looper tasks due within the next second, which is enough for the closing
		// animations here to finish and remove their views.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	private View dialogView() {
		return content.getChildAt(content.getChildCount() - 1);
	}

	@Test
	public void aWindowShowsOnceAndLeavesTheScreenWhenHidden() {
		// The frame already holds the game's own views, so counts are taken relative to this.
		int before = content.getChildCount();
		Dialog.open();
		// A second open while the dialog is shown adds no view: the count rises by one, not two.
		Dialog.open();
		assertEquals(before + 1, content.getChildCount());
		assertTrue(Dialog.isOpen());
		assertTrue(WindowManager.isAnyWindowVisible());
		assertTrue(WindowManager.hasFocus(Dialog.class.getName()));
		View first = dialogView();

		Dialog.close();
		assertFalse(Dialog.isOpen());
		// The manager reports the window gone at once, though its view is still in the frame until
		// idle.
		assertFalse(WindowManager.isAnyWindowVisible());
		idle();
		assertEquals(before, content.getChildCount());

		// a new window each time it opens
		Dialog.open();
		// Reopening builds a fresh view rather than reusing the hidden one.
		assertNotSame(first, dialogView());
	}

	@Test
	public void onlyTheTopWindowTakesClicksAndTheBackKeyClosesIt() {
		Dialog.open();
		// Taken before the error window opens, because dialogView would then return the error
		// window instead.
		View cancel = game.findViewByName(dialogView(), "dialog_cancel");
		ErrorMessage.show("on top");
		assertTrue(WindowManager.hasFocus(ErrorMessage.class.getName()));

		// The dialog is covered, so its cancel click is ignored and the dialog stays open.
		cancel.performClick();
		assertTrue(Dialog.isOpen());

		// The back key closes only the focused top window; focus then returns to the dialog, whose
		// cancel now works.
		game.onBackPressed();
		assertFalse(ErrorMessage.isOpen());
		assertTrue(Dialog.isOpen());
		assertTrue(WindowManager.hasFocus(Dialog.class.getName()));

		cancel.performClick();
		assertFalse(Dialog.isOpen());
	}

	@Test
	public void aGuideCloudNeitherBlocksTheGameNorTakesFocus() {
		String text = "Drag the road";
		Dialog.open();
		CiaGuide.show(Game.Character.ALEX, text, false);
		CiaGuide.show(Game.Character.ALEX, text, false);
		assertTrue(WindowManager.isVisible(CiaGuide.class.getName()));
		// The guide was shown last, yet focus stays with the dialog.
		assertTrue(WindowManager.hasFocus(Dialog.class.getName()));
		// shown again while on screen, it counts once
		assertEquals(1, F.toInt(GameActivity.dcm.getGameStateProperty(Guide.Tutorial_ID(text) + "_totalShown"), 0));

		Dialog.close();
		// The guide is still visible but not counted, so the back key has nothing to close.
		assertFalse(WindowManager.isAnyWindowVisible());
		assertTrue(WindowManager.isVisible(CiaGuide.class.getName()));
	}

	@Test
	public void closeAllHidesEveryWindowAndForgetsItsInstance() {
		Dialog.open();
		ErrorMessage.show("error");
		CiaGuide.show(Game.Character.SARAH, "Welcome");

		WindowManager.closeAll();
		assertFalse(Dialog.isOpen());
		assertFalse(ErrorMessage.isOpen());
		// closeAll also drops the guide's instance.
		assertNull(Guide.instance);
		assertFalse(WindowManager.isVisible(CiaGuide.class.getName()));
		// the back key now has no window to close
		assertFalse(WindowManager.isAnyWindowVisible());
	}
}
