/*
 * Reports time since boot, including deep sleep, via SystemClock.
 */
package app.core;

import android.os.SystemClock;

public class ElapsedRealtimeClock implements ElapsedClock {

    @Override
    public long elapsedRealtime() {
        return SystemClock.elapsedRealtime();
    }
}
