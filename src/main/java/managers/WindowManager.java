package managers;

import gui.Guide;
import gui.Window;

import java.util.ArrayList;

/**
 * Keeps the windows that show, in the order they were shown: the last one is on top. Windows are
 * known by their class name. The guide's speech clouds neither count as visible windows nor take
 * focus, so the game and the window below them stay usable.
 */
public class WindowManager {

	private static final ArrayList<Window> windows = new ArrayList<Window>();

	/**
	 * Called by Window.show(); a window that already shows moves to the top.
	 */
	public static synchronized void add(Window window) {
		windows.remove(window);
		windows.add(window);
	}

	/**
	 * Called by Window.hide().
	 */
	public static synchronized void remove(Window window) {
		windows.remove(window);
	}

	public static synchronized boolean isVisible(String className) {
		for (Window window : windows) {
			if (window.getClass().getName().equals(className)) return true;
		}
		return false;
	}

	public static synchronized boolean isAnyWindowVisible() {
		return getFocusedWindow() != null;
	}

	public static synchronized boolean hasFocus(String className) {
		Window window = getFocusedWindow();
		return window != null && window.getClass().getName().equals(className);
	}

	/**
	 * The top window that takes focus, or null.
	 */
	private static Window getFocusedWindow() {
		for (int i = windows.size() - 1; i >= 0; i--) {
			if (!(windows.get(i) instanceof Guide)) return windows.get(i);
		}
		return null;
	}

	/**
	 * Back key: closes the window that has focus.
	 */
	public static void hideFocusedWindow() {
		Window window;
		synchronized (WindowManager.class) {
			window = getFocusedWindow();
		}
		if (window != null) window.hide();
	}

	/**
	 * Hides every window, top first, through its own hide(), so each one forgets its instance.
	 */
	public static void closeAll() {
		ArrayList<Window> list;
		synchronized (WindowManager.class) {
			list = new ArrayList<Window>(windows);
		}
		for (int i = list.size() - 1; i >= 0; i--) {
			list.get(i).hide();
		}
	}

	/**
	 * Forgets every window (after a change of locale, once they are closed).
	 */
	public static synchronized void clear() {
		windows.clear();
	}
}
