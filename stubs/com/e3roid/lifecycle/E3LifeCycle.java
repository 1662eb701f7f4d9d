// Stand-in for the e3roid engine's life-cycle interface.
package com.e3roid.lifecycle;

public interface E3LifeCycle {
	public void onResume();
	public void onPause();
	public void onDispose();
}
