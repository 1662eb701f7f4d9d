// Stand-in for the e3roid engine's asset texture: only the tint filters the game passes to drawables.Image.
package com.e3roid.drawable.texture;

public class AssetTexture {
	public enum Filter { RED, GRAY, GREEN, SEMI_TRANSPARENT }
}
