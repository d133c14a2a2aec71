/*
 * Gson allocator that creates instances by invoking a reflected method, passing the requested
 * class and Object.class.
 */
package app.core;

import com.google.gson.internal.Allocator;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ReflectiveAllocator extends Allocator {
    public final Method allocateMethod;

    public ReflectiveAllocator(Method method) {
        this.allocateMethod = method;
    }

    @Override
    public <T> T newInstance(Class<T> type) throws IllegalAccessException, InvocationTargetException {
        checkType(type);
        // The null receiver requires allocateMethod to be static, and checkType runs before the
        // call.
        return (T) allocateMethod.invoke(null, type, Object.class);
    }
}
