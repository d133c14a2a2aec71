/*
 * Kotlin Random backed by a per-thread java.util.Random, which is fetched from the thread-local on
 * every getImpl call.
 */
package app.core;

import java.util.Random;

public final class RandomProvider extends kotlin.random.AbstractPlatformRandom {
    public final RandomThreadLocal randomHolder = new RandomThreadLocal();

    @Override
    public Random getImpl() {
        return (Random) this.randomHolder.get();
    }
}
