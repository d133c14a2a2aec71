package app.core;

import kotlin.Lazy;

public final class RootNodeHolder {
    /**
     * Built from RootNodeSupplier on first use rather than when this class loads.
     */
    public static final Lazy rootNode = CoroutineLauncher.lazy(RootNodeSupplier.instance);
}
