// Stand-in for the e3roid engine's scene touch listener (the game's modified copy takes engine.Scene).
package com.e3roid.event;

import android.view.MotionEvent;

import engine.Scene;

public interface SceneEventListener {
	public boolean onSceneTouchEvent(Scene scene, MotionEvent motionEvent);
}
