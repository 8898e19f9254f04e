package com.norvetra.xxdownloader;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Runs the main looper, as a phone would between frames, while the app's network threads answer.
 */
public class Looper_wait {
    /** True once the condition holds, false if it still does not after the given milliseconds. */
    public static boolean until(BooleanSupplier condition, long millis) throws InterruptedException {
        // The deadline uses the wall clock because the app's network threads run in real time, not
        // looper time.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            // This advances the looper clock by 20 ms, so posted and delayed messages run.
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(10);
        }
        return false;
    }
}
