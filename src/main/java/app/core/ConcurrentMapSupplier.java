package app.core;

import java.util.concurrent.ConcurrentHashMap;

public class ConcurrentMapSupplier implements ObjectSupplier<Object> {
    public ConcurrentMapSupplier(ConstructorProvider provider) {
    }

    @Override
    public Object get() {
        // Each call returns a new empty map, so callers never share state through it.
        return new ConcurrentHashMap();
    }
}
