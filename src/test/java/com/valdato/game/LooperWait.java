/*
 * Polls a condition between short sleeps, draining the main looper each time, and fails the test
 * if the condition never holds.
 */
package com.valdato.game;

import android.os.Looper;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the main looper until work done on other threads (AsyncTasks, services, the web-service
 * stand-in) has come back, for at most 20 s.
 */
class LooperWait {
    static void until(BooleanSupplier condition) throws InterruptedException {
        // 400 rounds of 50 ms make the 20 s cap. The condition is checked before sleeping, so a
        // condition that is already true costs no wait.
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Checked once more, so a condition that turned true during the last round still passes.
        assertTrue(condition.getAsBoolean());
    }
}
