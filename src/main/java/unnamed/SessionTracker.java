/*
 * Keeps one process-wide start time in a static field, where -1 means no session is running.
 */
package unnamed;

import android.os.SystemClock;
import android.util.Log;

/**
 * Times how long the picker stays in front and logs it; a second start() while a session runs
 * keeps the first start time.
 */
public class SessionTracker {
    private static long startedAt = -1;

    public static void start() {
        if (startedAt < 0) {
            // elapsedRealtime is monotonic and keeps counting in deep sleep, so changes to the
            // wall clock do not distort the logged duration.
            startedAt = SystemClock.elapsedRealtime();
        }
    }

    public static void stop() {
        // A stop() with no session running does nothing, so repeated stops log only once.
        if (startedAt >= 0) {
            Log.d("SessionTracker", "session " + (SystemClock.elapsedRealtime() - startedAt) + " ms");
            startedAt = -1;
        }
    }
}
