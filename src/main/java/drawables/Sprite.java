/*
 * Holds one textured quad for GL drawing. The constructor sizes the quad from the bitmap, using
 * one frame's width, and fills direct buffers. onLoadSurface uploads the texture and, with
 * Engine.useVBO, the vertex, coordinate and index buffers; unloadBuffer deletes them. A loaded
 * flag links the two, so an upload happens once until an unload or a reload request. The getters
 * hand out the ids and buffers to the drawing code.
 */
package drawables;

import android.graphics.Bitmap;
import android.opengl.GLUtils;

import engine.Engine;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

/**
 * A textured quad the scene draws: a bitmap of one or more frames side by side, its GL texture
 * and its vertex, texture coordinate and index buffers. The quad shows the first frame.
 */
public abstract class Sprite {
	protected Bitmap bitmap;
	private String identifier;
	private int width, height;

	/**
	 * These are one-element arrays because the GL gen and delete calls read and write ids through
	 * an array and an offset.
	 */
	private int[] textureId = new int[1];
	// [0] vertices, [1] indices
	private int[] hardwareId = new int[2];
	private int[] textureBufferId = new int[1];
	private FloatBuffer vertexBuffer;
	private FloatBuffer coordBuffer;
	private ShortBuffer indiceBuffer;
	/**
	 * True from a successful upload to the next unload. It stops a second upload and stops deletes
	 * of ids that were never generated.
	 */
	private boolean loaded = false;

	public Sprite(Bitmap bitmap, String identifier, int frames) {
		this.bitmap = bitmap;
		this.identifier = identifier;
		if (bitmap != null) {
			// Integer division gives the frame width, e.g. a 300 px bitmap with 3 frames gives
			// 100. A null bitmap leaves width and height at 0.
			width = bitmap.getWidth() / Math.max(1, frames);
			height = bitmap.getHeight();
		}

		// counter-clockwise on screen, so the front face shows
		vertexBuffer = floatBuffer(new float[] { 0, 0, 0, height, width, height, width, 0 });
		// u is the texture coordinate of the first frame's right edge, e.g. 1/3 for three frames,
		// so only that frame shows.
		float u = 1f / Math.max(1, frames);
		coordBuffer = floatBuffer(new float[] { 0, 0, 0, 1, u, 1, u, 0 });
		// Four shorts at 2 bytes each; the indices walk the four corners in order.
		indiceBuffer = ByteBuffer.allocateDirect(4 * 2).order(ByteOrder.nativeOrder()).asShortBuffer();
		indiceBuffer.put(new short[] { 0, 1, 2, 3 }).position(0);
	}

	private static FloatBuffer floatBuffer(float[] values) {
		// The buffer is direct and in native order so GL can read it, at 4 bytes per float. The
		// position goes back to 0 so readers start at the first value.
		FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		buffer.put(values).position(0);
		return buffer;
	}

	public String getIdentifier() {
		return identifier;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public int getTextureID() {
		return textureId[0];
	}

	public int[] getGeneratedHardwareId() {
		return hardwareId;
	}

	public int[] getGeneratedTextureBufferId() {
		return textureBufferId;
	}

	public FloatBuffer getVertexBuffer() {
		return vertexBuffer;
	}

	public FloatBuffer getCoordBuffer() {
		return coordBuffer;
	}

	public ShortBuffer getIndiceBuffer() {
		return indiceBuffer;
	}

	/**
	 * Uploads the texture (and with Engine.useVBO the buffers) once, or again when reload is set.
	 */
	public void onLoadSurface(GL11 gl, boolean reload) {
		// Without reload, a sprite that is already loaded keeps its texture.
		if (loaded && !reload)
			return;
		// With no context or no live bitmap there is nothing to upload. loaded stays false, so a
		// later call can try again.
		if (gl == null || bitmap == null || bitmap.isRecycled())
			return;
		// On reload the old ids are deleted first, so they are not lost when new ones are
		// generated.
		if (loaded)
			unloadBuffer(gl);

		gl.glGenTextures(1, textureId, 0);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId[0]);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
		// Uploads the bitmap's pixels as level 0 of the bound texture.
		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);

		if (Engine.useVBO) {
			gl.glGenBuffers(2, hardwareId, 0);
			gl.glGenBuffers(1, textureBufferId, 0);
			gl.glBindBuffer(GL11.GL_ARRAY_BUFFER, hardwareId[0]);
			// Sizes are in bytes: capacity times 4 for the float buffers and times 2 for the short
			// index buffer.
			gl.glBufferData(GL11.GL_ARRAY_BUFFER, vertexBuffer.capacity() * 4, vertexBuffer, GL11.GL_STATIC_DRAW);
			gl.glBindBuffer(GL11.GL_ARRAY_BUFFER, textureBufferId[0]);
			gl.glBufferData(GL11.GL_ARRAY_BUFFER, coordBuffer.capacity() * 4, coordBuffer, GL11.GL_STATIC_DRAW);
			gl.glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, hardwareId[1]);
			gl.glBufferData(GL11.GL_ELEMENT_ARRAY_BUFFER, indiceBuffer.capacity() * 2, indiceBuffer, GL11.GL_STATIC_DRAW);
			// Unbinding both targets leaves later array drawing free of these buffers.
			gl.glBindBuffer(GL11.GL_ARRAY_BUFFER, 0);
			gl.glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, 0);
		}
		loaded = true;
	}

	/**
	 * Frees the texture and buffers; the next onLoadSurface uploads them again.
	 */
	public void unloadBuffer(GL11 gl) {
		// Before any upload there is nothing to delete.
		if (!loaded || gl == null)
			return;
		gl.glDeleteTextures(1, textureId, 0);
		if (Engine.useVBO) {
			gl.glDeleteBuffers(2, hardwareId, 0);
			gl.glDeleteBuffers(1, textureBufferId, 0);
		}
		loaded = false;
	}
}
