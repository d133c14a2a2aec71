/*
 * Gson object constructor that returns a new empty ConcurrentHashMap on each construct call, for
 * Gson to fill while deserializing a map.
 */
package app.core;

import com.google.gson.internal.ConstructorConstructor;
import com.google.gson.internal.ObjectConstructor;

import java.util.concurrent.ConcurrentHashMap;

public class ConcurrentMapSupplier implements ObjectConstructor<Object> {
    public ConcurrentMapSupplier(ConstructorConstructor provider) {
    }

    @Override
    public Object construct() {
        return new ConcurrentHashMap();
    }
}
