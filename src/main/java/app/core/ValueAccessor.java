package app.core;

public class ValueAccessor extends MemberReference {
    /**
     * The container must be a ClassContainer, otherwise the cast throws ClassCastException.
     */
    public ValueAccessor(DeclarationContainer container, String name, String signature) {
        super(References.NoReceiver.INSTANCE, ((ClassContainer) container).getJavaClass(), name, signature, 0);
    }

    public ValueAccessor(Class cls, String name, String signature, int flags) {
        super(References.NoReceiver.INSTANCE, cls, name, signature, flags);
    }

    @Override
    public Object get(Object obj) {
        // No receiver is bound, so obj is passed to the getter on each call.
        return getGetter().call(obj);
    }
}
