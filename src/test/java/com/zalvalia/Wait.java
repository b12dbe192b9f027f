package com.zalvalia;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/**
 * Runs the main looper while the app's worker threads talk to the server, as the device would.
 */
public final class Wait {

    public static void until(BooleanSupplier done) {
        // The limit is ten seconds of wall-clock time.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Posted callbacks from the worker threads run before the check, so the check sees
            // their results.
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean())
                return;
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out");
            try {
                // Gives the workers time between polls. An interrupt becomes a test failure.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
