package com.google.gson.internal;

/**
 * Stand-in: Gson's UnsafeAllocator with checkType(), the check of its private
 * assertInstantiable(), which needs Gson's package-private ConstructorConstructor.checkInstantiable().
 */
public abstract class Allocator extends UnsafeAllocator {
    protected static void checkType(Class<?> c) {
        String exceptionMessage = ConstructorConstructor.checkInstantiable(c);
        if (exceptionMessage != null) {
            throw new AssertionError("UnsafeAllocator is used for non-instantiable type: " + exceptionMessage);
        }
    }
}
