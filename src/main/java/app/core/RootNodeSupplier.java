/*
 * Zero-argument lambda singleton whose get builds a fresh TreeNode named "root" from a Builder
 * given null as its first argument.
 */
package app.core;

import kotlin.jvm.internal.Lambda;

public final class RootNodeSupplier extends Lambda implements Producer {
    public static final RootNodeSupplier instance = new RootNodeSupplier();

    public RootNodeSupplier() {
        super(0);
    }

    @Override
    public Object get() {
        return new TreeNode.Builder(null, "root").build();
    }
}
