/*
 * OpenGL renderer that ties the GL surface to the game. On surface creation it passes the GL
 * handle to aGlobal and sets the logical screen size only while aGlobal's view width is still 0.
 * It then initializes aGraphics and re-registers every texture. Each frame it runs
 * GameSaveData.onProcess while the game is active, and surface size changes are ignored.
 */
package com.drateno.battlecats;

import android.content.Context;
import android.opengl.GLSurfaceView;

import com.drateno.library.basic.aGlobal;
import com.drateno.library.basic.aGraphics;
import com.drateno.library.basic.aTexture;
import com.drateno.library.basic.aTextureList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

class MyRenderer implements GLSurfaceView.Renderer
{
	// コンストラクタ
	MyRenderer(Context context)
	{
	}

	// OpenGLの最初期化時
	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config)
	{
		aGlobal.getInstance().setGL(gl);

		// GLViewのリサイズを受けてViewWidthが0なら
		if (aGlobal.getInstance().getViewWidth() == 0)
		{
			// activity rotate
			if(MySettings.getInstance().LANDSCAPE_MODE == false)
			{
				// Logical height is fixed at 640 and width follows the view's aspect ratio,
				// clamped to 960 to 1136; e.g. a 1920x1080 view gives 640*1920/1080 = 1137,
				// clamped to 1136, and 1024x768 gives 853, raised to 960. A view height of 0 makes
				// this division throw.
				int ww = ((MyActivity)aGlobal.getInstance().getContext()).glview.getWidth();
				int wh = ((MyActivity)aGlobal.getInstance().getContext()).glview.getHeight();
 				ww = 640*ww/wh;

				if(ww < 960)
				{
					ww = 960;
				}
				else if(ww > 1136)
				{
					ww = 1136;
				}
				
				int rx1 = ((MyActivity)aGlobal.getInstance().getContext()).glview.getWidth();
				int ry1 = ((MyActivity)aGlobal.getInstance().getContext()).glview.getHeight();
				// setSize receives the logical size first, then the view's real pixel size.
				aGlobal.getInstance().setSize(ww, 640, rx1, ry1);
			}
			else
			{
				// Computes exactly the same size as the portrait branch.
				int ww = ((MyActivity)aGlobal.getInstance().getContext()).glview.getWidth();
				int wh = ((MyActivity)aGlobal.getInstance().getContext()).glview.getHeight();
 				ww = 640*ww/wh;

				if(ww < 960)
				{
					ww = 960;
				}
				else if(ww > 1136)
				{
					ww = 1136;
				}
				
				int rx2 = ((MyActivity)aGlobal.getInstance().getContext()).glview.getWidth();
				int ry2 = ((MyActivity)aGlobal.getInstance().getContext()).glview.getHeight();
				aGlobal.getInstance().setSize(ww, 640, rx2, ry2);
			}
		}

		// A newly created surface comes with a fresh GL context, so graphics setup and every
		// texture upload are redone here; null entries in the texture list are skipped.
		aGraphics.getInstance().init();

		// すべてのテクスチャをOpenGLへ登録
		for (aTexture texture : aTextureList.getInstance().getList())
		{
			if (texture != null)
				texture.remake();
		}
	}

	// OpenGLのサーフェイスサイズ変化時
	@Override
	public void onSurfaceChanged(GL10 gl, int w, int h)
	{
	}

	// 毎フレーム
	@Override
	public void onDrawFrame(GL10 gl)
	{
		// アプリ実行
		if (GameSaveData.getInstance().isActive())
			GameSaveData.getInstance().onProcess(gl);
	}
}
