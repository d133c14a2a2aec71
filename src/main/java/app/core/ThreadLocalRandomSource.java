/*
 * Random source backed by the calling thread's ThreadLocalRandom, which is fetched again on each
 * call.
 */
package app.core;

import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

public final class ThreadLocalRandomSource extends RandomBase {
    @Override
    public long nextLongInRange(long origin, long bound) {
        // origin is inclusive and bound is exclusive, and origin >= bound throws
        // IllegalArgumentException.
        return ThreadLocalRandom.current().nextLong(origin, bound);
    }

    @Override
    public Random random() {
        return ThreadLocalRandom.current();
    }
}
