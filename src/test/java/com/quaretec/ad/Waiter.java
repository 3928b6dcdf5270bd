/*
 * Lets a test wait for work posted back to the main thread: each pass drains the Robolectric main
 * looper, checks the condition and sleeps 10 ms. It gives up with an AssertionError after ten
 * seconds.
 */
package com.quaretec.ad;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/** Runs the main looper until background work has posted back what a test waits for. */
public final class Waiter {

    private Waiter() {
    }

    public static void until(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // The condition is checked before the deadline, so a pass that succeeds after the ten
            // seconds have run out still returns rather than failing.
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(10);
        }
    }
}
