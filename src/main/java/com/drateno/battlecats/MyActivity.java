/*
 * Android entry activity. It creates the library singletons, puts a GLSurfaceView inside a
 * FrameLayout, registers MyApplication as the game object, and then forwards lifecycle, back-key
 * and activity-result calls to them. aGlobal is created first and given the context and handler,
 * which other code later reads from it. ServerDataManager is installed before
 * MyApplication.onCreate runs, because that method loads it. A Runnable that posts itself again
 * drains aGlobal's event list on the UI thread about once per frame, until onDestroy removes it.
 */
package com.drateno.battlecats;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import com.drateno.library.ad.aAd;
import com.drateno.library.basic.aApplicationBase;
import com.drateno.library.basic.aBackKeyController;
import com.drateno.library.basic.aEventData;
import com.drateno.library.basic.aGlobal;
import com.drateno.library.basic.aResourceManager;
import com.drateno.library.basic.aSettings;
import com.drateno.library.basic.aSound;
import com.drateno.library.basic.aTextureList;
import com.drateno.library.basic.aUtility;
import com.drateno.library.downloader2.aDownloader;
import com.drateno.library.purchase3.aPurchase;

/**
 * The start: creates the library's singletons and the game object, and runs aGlobal's UI events.
 */
public class MyActivity extends Activity {

	GLSurfaceView glview;
	Handler mHandler;

	// aGlobal's events run on the UI thread; one that returns false shows its dialog, if any.
	Runnable mEventPump = new Runnable() {
		@Override
		public void run() {
			// The list is checked again after each event, so events queued while a controller runs
			// are handled in the same pass.
			while (!aGlobal.getInstance().getEventList().isEmpty()) {
				// Taking from index 0 handles events in the order they were queued.
				aEventData event = aGlobal.getInstance().getEventList().remove(0);
				if (!event.controller()) {
					AlertDialog.Builder alert = event.getAlertDialog();
					if (alert != null) {
						alert.show();
					}
				}
			}
			// With MySettings' FPS of 30 the delay is 1000 / 30 = 33 ms. An FPS of 0 would throw
			// ArithmeticException.
			mHandler.postDelayed(this, 1000 / aSettings.getInstance().FPS);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The Handler is created on the UI thread, so everything posted through it, including the
		// pump and the HTTP callbacks, runs there.
		mHandler = new Handler();
		aGlobal.setInstance(new aGlobal());
		aGlobal.getInstance().setContext(this);
		aGlobal.getInstance().setHandler(mHandler);
		// Installed before anything reads FPS, PROJECT_NAME or SERVER_URL.
		aSettings.setInstance(new MySettings());
		aResourceManager.setInstance(new MyResourceManager());
		aUtility.createInstance();
		aUtility.getInstance().setJSInterface(new MyDebugJSInterface());
		aTextureList.createInstance();
		aSound.createInstance();
		aAd.createInstance();
		aDownloader.createInstance();
		aPurchase.createInstance();
		// The delegate is set before start, so the purchase object has it from the beginning.
		aPurchase.getInstance().setDelegate(new MyPurchaseDelegate());
		aPurchase.getInstance().start();
		// Must exist before MyApplication.onCreate below, which calls
		// ServerDataManager.getInstance().load().
		ServerDataManager.setInstance(new ServerDataManager());
		ServerDataManager.getInstance().setDelegate(new MyServerDataDelegate());

		glview = new GLSurfaceView(this);
		glview.setRenderer(new MyRenderer(this));
		FrameLayout layout = new FrameLayout(this);
		layout.addView(glview);
		aGlobal.getInstance().setLayout(layout);
		setContentView(layout);

		// The game object comes last, once every singleton it uses exists. Its onCreate loads the
		// save file.
		aApplicationBase.setInstance(new MyApplication());
		aApplicationBase.getInstance().onCreate();

		// The first pump run is queued and runs after onCreate returns.
		mHandler.post(mEventPump);
	}

	@Override
	protected void onResume() {
		super.onResume();
		glview.onResume();
		aApplicationBase.getInstance().setActive(true);
		aApplicationBase.getInstance().onResume();
		aApplicationBase.getInstance().onActive();
		aSound.getInstance().resume();
		aPurchase.getInstance().register();
	}

	@Override
	protected void onPause() {
		super.onPause();
		glview.onPause();
		// The order mirrors onResume: the active flag first, then the game callbacks, then sound
		// and purchase.
		aApplicationBase.getInstance().setActive(false);
		// MyApplication.onPause writes the save file, so leaving the app always saves.
		aApplicationBase.getInstance().onPause();
		aApplicationBase.getInstance().onNonActive();
		aSound.getInstance().pause();
		aPurchase.getInstance().unregister();
	}

	@Override
	protected void onDestroy() {
		// Removed first so that the pump cannot run again while or after the game object is torn
		// down.
		mHandler.removeCallbacks(mEventPump);
		// MyApplication.onDestroy saves once more.
		aApplicationBase.getInstance().onDestroy();
		aPurchase.getInstance().dispose();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			aBackKeyController controller = aGlobal.getInstance().getCurrentBackKeyController();
			// The current controller gets the back key first. Returning true consumes it;
			// otherwise the default handling runs.
			if (controller != null && controller.onKeyDown()) {
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passed on so that the purchase flow receives the result of an activity it started.
		aPurchase.getInstance().onActivityResult(requestCode, resultCode, data);
	}
}
