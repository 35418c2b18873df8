package com.drateno.battlecats;

import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.drateno.library.basic.aApplicationBase;
import com.drateno.library.basic.aBackKeyController;
import com.drateno.library.basic.aGlobal;
import com.drateno.library.basic.aTexture;
import com.drateno.library.basic.aUtility;
import com.drateno.library.purchase3.aPurchase;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Checks what MyActivity wires up on start, and how MyRenderer and the key handler hand work on to
 * the library singletons. There is no real GL surface, so tests call the renderer directly with
 * the recording GL10 from App.gl and read private library fields through App.field where no getter
 * exists.
 */
@RunWith(RobolectricTestRunner.class)
public class MyActivityTest {

	/**
	 * The README's start: prints what the started app shows.
	 */
	@Test
	public void start() throws Exception {
		MyActivity activity = App.start().get();
		assertSame(activity, aGlobal.getInstance().getContext());
		assertTrue(aApplicationBase.getInstance() instanceof MyApplication);
		assertTrue(App.field(aUtility.getInstance(), "_javascript") instanceof MyDebugJSInterface);
		assertTrue(App.field(aPurchase.getInstance(), "mDelegate") instanceof MyPurchaseDelegate);
		assertTrue(ServerDataManager.getInstance().getDelegate() instanceof MyServerDataDelegate);
		// The GL view must be placed inside the library's layout, not added to the window on its
		// own.
		assertSame(aGlobal.getInstance().getLayout(), activity.glview.getParent());

		List<String> calls = new ArrayList<String>();
		// Creating the surface is what sets the logical size. Without a layout call first, it
		// comes out at 960x640, as asserted below.
		new MyRenderer(activity).onSurfaceCreated(App.gl(calls), null);
		System.out.println("views:");
		print(activity.getWindow().getDecorView(), "  ");
		System.out.println("logical size: " + aApplicationBase.getInstance().getWidth() + "x" + aApplicationBase.getInstance().getHeight());
		assertEquals(960, aApplicationBase.getInstance().getWidth());
		assertEquals(640, aApplicationBase.getInstance().getHeight());
	}

	/**
	 * Prints each view's class and size, indenting two more spaces for every level of nesting.
	 */
	static void print(View view, String indent) {
		System.out.println(indent + view.getClass().getSimpleName() + " " + view.getWidth() + "x" + view.getHeight());
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
			}
		}
	}

	@Test
	public void eventPumpShowsQueuedAlerts() {
		App.start();
		// showAlertView only queues the alert. The idle lets the event pump take it off the event
		// list and show the dialog.
		aUtility.getInstance().showAlertView("hello");
		App.idle();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertTrue(aGlobal.getInstance().getEventList().isEmpty());
	}

	@Test
	public void backKeyReachesCurrentController() {
		MyActivity activity = App.start().get();
		final int[] presses = {0};
		aGlobal.getInstance().addBackKeyController(new aBackKeyController() {
			public boolean onKeyDown() {
				presses[0]++;
				return true;
			}
		});
		// onKeyDown must report the back key as handled and reach the most recently added
		// controller exactly once.
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(1, presses[0]);
	}

	@Test
	public void rendererSetsLogicalSizeAndRemakesTextures() {
		MyActivity activity = App.start().get();
		// With a 2400x1080 view, the logical height stays 640 and the width widens to 1136,
		// compared with 960 at the default size.
		activity.glview.layout(0, 0, 2400, 1080);
		aTexture texture = new aTexture();
		// This texture is made before the surface exists. The glGenTextures check below shows that
		// surface creation generates texture names again.
		texture.setTextToMemory("A", 20);
		List<String> calls = new ArrayList<String>();
		new MyRenderer(activity).onSurfaceCreated(App.gl(calls), null);
		assertEquals(1136, aApplicationBase.getInstance().getWidth());
		assertEquals(640, aApplicationBase.getInstance().getHeight());
		assertTrue(calls.containsAll(List.of("glViewport", "glOrthof", "glEnableClientState", "glBlendFunc")));
		assertTrue(calls.contains("glGenTextures"));
	}

	@Test
	public void drawFrameRunsTheAppOnlyWhileActive() {
		MyActivity activity = App.start().get();
		final int[] frames = {0};
		MyApplication app = new MyApplication() {
			@Override
			public void onProcess() {
				frames[0]++;
			}
		};
		// Putting the subclass in place as the singleton lets the frames that reach onProcess be
		// counted.
		aApplicationBase.setInstance(app);
		MyRenderer renderer = new MyRenderer(activity);
		renderer.onDrawFrame(App.gl(new ArrayList<String>()));
		app.setActive(false);
		renderer.onDrawFrame(App.gl(new ArrayList<String>()));
		// Only the first frame, drawn while the app is active, may reach onProcess.
		assertEquals(1, frames[0]);
	}
}
