// Stand-in for the e3roid engine's 2D camera: the visible area in world units.
package com.e3roid.opengl;

import javax.microedition.khronos.opengles.GL10;

public class Camera {
	private int width;
	private int height;

	public Camera(int width, int height) {
		setView(width, height);
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public void setView(int width, int height) {
		this.width = width;
		this.height = height;
	}

	/**
	 * An orthographic projection around the camera's centre, y pointing down.
	 */
	public void switchToOrtho(GL10 gl) {
		gl.glOrthof(-width / 2f, width / 2f, height / 2f, -height / 2f, -1f, 1f);
	}

	/**
	 * Moves the origin to the top-left corner of the view, so world units 0..width fill the screen.
	 */
	public void lookAtOrthoCenter(GL10 gl) {
		gl.glTranslatef(-width / 2f, -height / 2f, 0f);
	}
}
