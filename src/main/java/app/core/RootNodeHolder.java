package app.core;

public final class RootNodeHolder {
    /**
     * Built from RootNodeSupplier on first use rather than when this class loads.
     */
    public static final LazyValue rootNode = CoroutineLauncher.lazy(RootNodeSupplier.instance);
}
