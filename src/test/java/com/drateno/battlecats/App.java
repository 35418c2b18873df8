/*
 * Test helpers that start MyActivity under Robolectric and run the main looper, so posted work and
 * the app's event pump finish before a test asserts. start sets the activity up and then idles.
 * restart pauses, stops and destroys the old activity before starting a new one. app reads the
 * current MyApplication through the GameSaveData singleton. gl fakes the GL interface for renderer
 * tests, and field, setField and declared reach private fields anywhere in the class chain.
 */
package com.drateno.battlecats;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.microedition.khronos.opengles.GL10;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the app as Android does and runs its posted work.
 */
public class App {

	public static ActivityController<MyActivity> start() {
		ActivityController<MyActivity> controller = Robolectric.buildActivity(MyActivity.class).setup();
		idle();
		return controller;
	}

	/**
	 * Closes the running activity (saving, as Android's pause does) and starts a new one.
	 */
	public static ActivityController<MyActivity> restart(ActivityController<MyActivity> controller) {
		controller.pause().stop().destroy();
		return start();
	}

	public static MyApplication app() {
		return (MyApplication) GameSaveData.getInstance();
	}

	/**
	 * Runs posted work, the event pump's next turn included.
	 */
	public static void idle() {
		// Advancing the clock by 100 ms also runs delayed posts that fall due within that window,
		// not just work that is already due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	/**
	 * Runs posted work until the condition holds, for replies from other threads.
	 */
	public static void await(BooleanSupplier condition) throws InterruptedException {
		// Polls at most 1000 times, 10 ms apart, then returns quietly, so the caller's own asserts
		// must catch a condition that never came true.
		for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
			Thread.sleep(10);
			idle();
		}
	}

	/**
	 * A GL10 that records the names of the methods called on it, and hands out texture names.
	 */
	public static GL10 gl(List<String> calls) {
		return (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[]{GL10.class}, (proxy, method, args) -> {
			calls.add(method.getName());
			if (method.getName().equals("glGenTextures")) {
				((int[]) args[1])[(Integer) args[2]] = calls.size();
			}
			// Every method returns null, so callers must avoid GL10 methods that return a
			// primitive.
			return null;
		});
	}

	public static Object field(Object object, String name) throws Exception {
		return declared(object, name).get(object);
	}

	public static void setField(Object object, String name, Object value) throws Exception {
		declared(object, name).set(object, value);
	}

	static Field declared(Object object, String name) throws Exception {
		for (Class<?> c = object.getClass(); ; c = c.getSuperclass()) {
			try {
				Field field = c.getDeclaredField(name);
				field.setAccessible(true);
				return field;
			} catch (NoSuchFieldException e) {
				// Rethrows only after the last class, the one with no superclass, has also been
				// searched.
				if (c.getSuperclass() == null) throw e;
			}
		}
	}
}
