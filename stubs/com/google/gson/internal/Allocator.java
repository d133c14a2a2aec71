package com.google.gson.internal;

/**
 * Stand-in for Gson's UnsafeAllocator under the name app.core.ReflectiveAllocator extends:
 * allocate() is newInstance(), and checkType() is UnsafeAllocator's private assertInstantiable().
 */
public abstract class Allocator extends UnsafeAllocator {
    public abstract <T> T allocate(Class<T> type) throws Exception;

    @Override
    public <T> T newInstance(Class<T> c) throws Exception {
        return allocate(c);
    }

    protected static void checkType(Class<?> c) {
        String exceptionMessage = ConstructorConstructor.checkInstantiable(c);
        if (exceptionMessage != null) {
            throw new AssertionError("UnsafeAllocator is used for non-instantiable type: " + exceptionMessage);
        }
    }
}
