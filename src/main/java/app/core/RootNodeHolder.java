/*
 * Holds a shared Kotlin Lazy whose value comes from RootNodeSupplier's single instance, computed
 * once on first access.
 */
package app.core;

import kotlin.Lazy;
import kotlin.LazyKt;

public final class RootNodeHolder {
    public static final Lazy rootNode = LazyKt.lazy(RootNodeSupplier.instance);
}
