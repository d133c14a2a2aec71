/*
 * Singleton provider whose get returns the value obtained from the service locator's root scope.
 */
package app.core;

public final class ClockTimeSupplier implements Provider {
    public static final Provider INSTANCE = new ClockTimeSupplier();

    @Override
    public final Object get() {
        Key<Long> key = Keys.clockKey;
        return ServiceLocator.INSTANCE.rootScope.get().get();
    }
}
