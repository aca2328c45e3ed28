/*
 * Each screen test calls start before building activities, and settle is how tests wait for the
 * app's background work, since the main looper runs posted tasks only when idled.
 */
package com.dallarel.lanbefen;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;

import java.io.File;

import org.robolectric.RuntimeEnvironment;

/**
 * What screen tests share: the replacement server, the phone-state permission ViewLogin needs,
 * the device's /sdcard, and letting the app's worker threads finish.
 */
public class Screens {

	public static void start() throws Exception {
		TestServer.start();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		new File("/sdcard").mkdirs();
	}

	/** Lets worker threads run for about ms, running on the UI thread what they post. */
	public static void settle(long ms) throws InterruptedException {
		// Time moves in 20 ms steps, rounded up: 40 gives two sleeps, 50 gives three.
		for (long t = 0; t < ms; t += 20) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
