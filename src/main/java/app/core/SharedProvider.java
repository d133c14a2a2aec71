/*
 * A process-wide supplier of one Instance, reached through INSTANCE, that forwards get() to a
 * delegate built from a Loader. isEnabled fetches that instance and runs its check.
 */
package app.core;

public final class SharedProvider implements Supplier<Instance> {
    public static final SharedProvider INSTANCE = new SharedProvider();
    public final Supplier<Instance> delegate;

    public SharedProvider() {
        Loader loader = new Loader();
        com.google.android.gms.internal.measurement.xyYdPuTx4cDMgcFT3hnn5UDMWtYdw supplier = new com.google.android.gms.internal.measurement.xyYdPuTx4cDMgcFT3hnn5UDMWtYdw<>(loader);
        this.delegate = SupplierUtils.memoize(supplier);
    }

    public static boolean isEnabled() {
        INSTANCE.get().check();
        // The result is always true. The call exists for its effect of creating the instance and
        // running check, which can throw.
        return true;
    }

    @Override // app.core.Supplier
    public final Instance get() {
        return this.delegate.get();
    }
}
