/*
 * Singleton 2D renderer over the GL10 and view sizes stored in aGlobal. init must run on the GL
 * thread once the context exists. It sets the viewport, a y-down orthographic projection, and the
 * blend and client-array state that drawTransformedImage relies on. Each draw binds the texture,
 * fills two shared direct buffers with four corners and their texture coordinates, and draws them
 * as a triangle fan tinted by the alpha from setImageAlpha.
 */
package com.drateno.library.basic;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * 2D drawing on the GL10 that aGlobal holds, in the logical coordinates given to setSize.
 */
public class aGraphics {

	static aGraphics _instance = new aGraphics();

	public static aGraphics getInstance() {
		return _instance;
	}

	/**
	 * 8 floats × 4 bytes = 32 bytes, four x,y pairs. The buffer is direct and in native order so
	 * GL can read it. Every draw reuses it, so draws must stay on one thread.
	 */
	FloatBuffer _vertex = ByteBuffer.allocateDirect(8 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
	FloatBuffer _texcoord = ByteBuffer.allocateDirect(8 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
	/**
	 * Persists across draws until setImageAlpha changes it.
	 */
	int _alpha = 255;

	/**
	 * Viewport to the view rectangle, an orthographic projection of the drawable size with y
	 * down, textures, blending and the two client arrays.
	 */
	public void init() {
		GL10 gl = aGlobal._global._gl;
		gl.glViewport(aGlobal._global._view_x, aGlobal._global._view_y, aGlobal._global._view_w, aGlobal._global._view_h);
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		// Bottom = drawable height and top = 0 put (0,0) at the top-left corner, with y growing
		// downward.
		gl.glOrthof(0, aGlobal._global._drawable_w, aGlobal._global._drawable_h, 0, -1, 1);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();
		// With depth testing off, draw order alone decides what covers what.
		gl.glDisable(GL10.GL_DEPTH_TEST);
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glEnable(GL10.GL_BLEND);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		setRenderMode(0);
	}

	/**
	 * 0 alpha blend, 1 additive, 3 multiply, 4 screen. Other values keep the current mode.
	 */
	public void setRenderMode(int mode) {
		GL10 gl = aGlobal._global._gl;
		if (mode == 0) {
			gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		} else if (mode == 1) {
			gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE);
		} else if (mode == 3) {
			// Multiply: destination × source color, plus destination × (1 − source alpha).
			gl.glBlendFunc(GL10.GL_DST_COLOR, GL10.GL_ONE_MINUS_SRC_ALPHA);
		} else if (mode == 4) {
			gl.glBlendFunc(GL10.GL_ONE_MINUS_DST_COLOR, GL10.GL_ONE);
		}
	}

	/**
	 * 0 (transparent) to 255 (opaque).
	 */
	public void setImageAlpha(int alpha) {
		_alpha = alpha;
	}

	/**
	 * Corners in the order left-top, left-bottom, right-bottom, right-top. The imgcut rectangle
	 * is taken over the texture's padded size.
	 */
	public void drawTransformedImage(aTexture texture, int x1, int y1, int x2, int y2, int x3, int y3, int x4, int y4, int imgcut) {
		texture.bindTexture();
		GL10 gl = aGlobal._global._gl;
		aRectangle r = texture.getRect(imgcut);
		// The rectangle is divided by the padded size. A 100×50 cut at (0,0) in a texture padded
		// to 128×64 gives u2 = 100/128 = 0.78125 and v2 = 50/64 = 0.78125.
		float u1 = (float) r.x / texture._width2;
		float v1 = (float) r.y / texture._height2;
		float u2 = (float) (r.x + r.width) / texture._width2;
		float v2 = (float) (r.y + r.height) / texture._height2;
		// put leaves the position at 8, so it is reset to 0 for GL to read from the start and for
		// the next put to overwrite.
		_vertex.put(new float[]{x1, y1, x2, y2, x3, y3, x4, y4}).position(0);
		// The coordinates follow the corner order: (u1,v1) left-top, (u1,v2) left-bottom, (u2,v2)
		// right-bottom, (u2,v1) right-top.
		_texcoord.put(new float[]{u1, v1, u1, v2, u2, v2, u2, v1}).position(0);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, texture._name);
		// A white color keeps the texture's colors and scales only its alpha; alpha 128 gives 128
		// / 255 ≈ 0.502.
		gl.glColor4f(1.0f, 1.0f, 1.0f, _alpha / 255.0f);
		gl.glVertexPointer(2, GL10.GL_FLOAT, 0, _vertex);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, _texcoord);
		// Four vertices in a fan form the triangles 0-1-2 and 0-2-3, covering any convex
		// quadrilateral.
		gl.glDrawArrays(GL10.GL_TRIANGLE_FAN, 0, 4);
	}
}
