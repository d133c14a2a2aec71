package app.core;

import java.util.Random;

// Gives each thread its own Random instance.
public final class RandomThreadLocal extends ThreadLocal {
    public RandomThreadLocal() {
    }

    @Override
    public Object initialValue() {
        return new Random();
    }
}
