/*
 * A Kotlin property reference with no bound receiver, so each read names the object to read from.
 */
package app.core;

import kotlin.jvm.internal.CallableReference;
import kotlin.jvm.internal.ClassBasedDeclarationContainer;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.reflect.KDeclarationContainer;

public class ValueAccessor extends PropertyReference1Impl {
    /**
     * The Java class comes from the container, so the container must be class-based or the cast
     * throws. The flags are always 0.
     */
    public ValueAccessor(KDeclarationContainer container, String name, String signature) {
        super(CallableReference.NO_RECEIVER, ((ClassBasedDeclarationContainer) container).getJClass(), name, signature, 0);
    }

    public ValueAccessor(Class cls, String name, String signature, int flags) {
        super(CallableReference.NO_RECEIVER, cls, name, signature, flags);
    }

    @Override
    public Object get(Object receiver) {
        // No receiver is bound, so receiver is passed to the getter on each call.
        return getGetter().call(receiver);
    }
}
