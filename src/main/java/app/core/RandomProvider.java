package app.core;

import java.util.Random;

public final class RandomProvider extends PlatformRandomBase {
    public final RandomThreadLocal randomHolder = new RandomThreadLocal();

    @Override
    public Random getRandom() {
        // Each calling thread gets its own Random, so threads never share one instance.
        return (Random) this.randomHolder.get();
    }
}
