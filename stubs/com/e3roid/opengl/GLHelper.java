// Stand-in for the e3roid engine's GL helpers: buffer binding, pointers, matrix modes and error logging.
package com.e3roid.opengl;

import android.util.Log;

import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

public class GLHelper {
	private static boolean logError = false;

	public static void logGLError(boolean log) {
		logError = log;
	}

	public static void bindBuffer(GL11 gl, int bufferId) {
		gl.glBindBuffer(GL11.GL_ARRAY_BUFFER, bufferId);
	}

	public static void bindElementBuffer(GL11 gl, int bufferId) {
		gl.glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, bufferId);
	}

	/**
	 * Vertices (x, y) from offset 0 of the bound buffer.
	 */
	public static void vertexZeroPointer(GL11 gl) {
		gl.glVertexPointer(2, GL10.GL_FLOAT, 0, 0);
	}

	public static void texCoordZeroPointer(GL11 gl) {
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, 0);
	}

	public static void vertexPointer(GL10 gl, FloatBuffer vertices) {
		gl.glVertexPointer(2, GL10.GL_FLOAT, 0, vertices);
	}

	public static void texCoordPointer(GL10 gl, FloatBuffer coords) {
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, coords);
	}

	public static void checkError(GL10 gl) {
		if (logError) {
			int error = gl.glGetError();
			if (error != GL10.GL_NO_ERROR)
				Log.e("E3roid", "GL error " + error);
		}
	}

	public static void switchToProjectionMatrix(GL10 gl, boolean loadIdentity) {
		gl.glMatrixMode(GL10.GL_PROJECTION);
		if (loadIdentity)
			gl.glLoadIdentity();
	}

	public static void switchToModelViewMatrix(GL10 gl) {
		switchToModelViewMatrix(gl, false);
	}

	public static void switchToModelViewMatrix(GL10 gl, boolean loadIdentity) {
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		if (loadIdentity)
			gl.glLoadIdentity();
	}
}
