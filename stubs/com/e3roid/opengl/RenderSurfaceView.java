// Stand-in for the e3roid engine's GL view: no EGL here, so its own thread drives the Renderer with a GL that does nothing.
package com.e3roid.opengl;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.SurfaceHolder;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

public class RenderSurfaceView extends GLSurfaceView {
	private static final long FRAME_MILLIS = 33;

	private Renderer renderer;
	private Thread renderThread;
	private volatile boolean exit = false;
	private volatile boolean paused = false;
	private volatile boolean surfaceDestroyed = false;
	private volatile boolean contextLost = true;
	private volatile boolean renderRequested = true;
	private volatile int renderMode = RENDERMODE_CONTINUOUSLY;

	public RenderSurfaceView(Context context) {
		super(context);
	}

	public RenderSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setRenderer(Renderer renderer) {
		if (this.renderer != null)
			throw new IllegalStateException("setRenderer has already been called for this instance.");
		this.renderer = renderer;
		renderThread = new Thread(new Runnable() {
			public void run() {
				render();
			}
		}, "RenderThread");
		renderThread.setDaemon(true);
		renderThread.start();
	}

	@Override
	public void setRenderMode(int renderMode) {
		this.renderMode = renderMode;
	}

	@Override
	public int getRenderMode() {
		return renderMode;
	}

	@Override
	public void requestRender() {
		renderRequested = true;
	}

	@Override
	public void onPause() {
		// Android's GLSurfaceView waits in onPause until its render thread has paused; this stub
		// returns at once, so a frame already under way may still finish afterwards.
		paused = true;
		if (!getPreserveEGLContextOnPause())
			contextLost = true;
	}

	@Override
	public void onResume() {
		paused = false;
		renderRequested = true;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		surfaceDestroyed = false;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		renderRequested = true;
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		surfaceDestroyed = true;
		contextLost = true;
	}

	@Override
	public void surfaceRedrawNeeded(SurfaceHolder holder) {
		renderRequested = true;
	}

	@Override
	protected void onDetachedFromWindow() {
		exit = true;
		super.onDetachedFromWindow();
	}

	/**
	 * The surface counts as there once the view is laid out; a lost context is created again.
	 */
	private void render() {
		GL11 gl = createGL();
		int width = 0, height = 0;
		while (!exit) {
			boolean draw = !paused && !surfaceDestroyed && getWidth() > 0 && getHeight() > 0
					&& (renderMode == RENDERMODE_CONTINUOUSLY || renderRequested);
			if (draw) {
				renderRequested = false;
				if (contextLost) {
					contextLost = false;
					width = 0;
					height = 0;
					// Android's GLSurfaceView passes the chosen EGLConfig here; this stub passes
					// null.
					renderer.onSurfaceCreated(gl, null);
				}
				if (getWidth() != width || getHeight() != height) {
					width = getWidth();
					height = getHeight();
					renderer.onSurfaceChanged(gl, width, height);
				}
				renderer.onDrawFrame(gl);
			}
			try {
				// Frames are spaced by a fixed 33 ms sleep, whereas Android's view in continuous
				// mode draws as fast as the display allows.
				Thread.sleep(FRAME_MILLIS);
			} catch (InterruptedException e) {
			}
		}
	}

	/**
	 * Every GL call does nothing and answers 0, false or null.
	 */
	private static GL11 createGL() {
		return (GL11) Proxy.newProxyInstance(GL11.class.getClassLoader(), new Class<?>[] { GL10.class, GL11.class },
				new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) {
						Class<?> type = method.getReturnType();
						if (method.getDeclaringClass() == Object.class) {
							if (method.getName().equals("equals"))
								return proxy == args[0];
							if (method.getName().equals("hashCode"))
								return System.identityHashCode(proxy);
							return "GL (stand-in)";
						}
						if (type == boolean.class)
							return false;
						if (type == int.class)
							return 0;
						if (type == float.class)
							return 0f;
						if (type == long.class)
							return 0L;
						if (type == short.class)
							return (short) 0;
						if (type == byte.class)
							return (byte) 0;
						if (type == double.class)
							return 0d;
						return null;
					}
				});
	}
}
