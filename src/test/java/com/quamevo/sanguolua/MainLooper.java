package com.quamevo.sanguolua;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/** Runs the main looper, as the device would, until work done on other threads has come back. */
public final class MainLooper {
	public static void idleUntil(BooleanSupplier done) throws InterruptedException {
		// Fails the test after 10 seconds.
		long end = System.currentTimeMillis() + 10000;
		// Runs main-looper work that is already queued before the first check.
		shadowOf(Looper.getMainLooper()).idle();
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			// Gives background threads time before the looper runs again.
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
