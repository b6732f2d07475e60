package org.vv.carExamC;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.vv.data.DBManager;

/** What the tests do as the app's host: let background threads finish, and give each test its own database. */
class Host {
	static void waitUntil(BooleanSupplier done) {
		// Runs at most 200 rounds of 50 ms, about 10 seconds, before failing.
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
			// Runs whatever background threads have posted to the main looper.
			shadowOf(Looper.getMainLooper()).idle();
		}
		if (!done.getAsBoolean()) {
			throw new AssertionError("timed out");
		}
	}

	/** DBManager is a process-wide singleton; Robolectric gives every test a new application and data folder. */
	static void freshDatabase() throws ReflectiveOperationException {
		Field instance = DBManager.class.getDeclaredField("instance");
		instance.setAccessible(true);
		// The next getInstance builds a helper on the current test's application.
		instance.set(null, null);
	}
}
