// Stand-in for the e3roid engine's scene key listener (the game's modified copy takes engine.Scene).
package com.e3roid.event;

import android.view.KeyEvent;

import engine.Scene;

public interface SceneOnKeyListener {
	public boolean onKeyDown(Scene scene, int keyCode, KeyEvent event);
	public boolean onKeyUp(Scene scene, int keyCode, KeyEvent event);
}
