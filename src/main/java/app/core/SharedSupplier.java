/*
 * Singleton Provider that reads the install time from the application's injected instance on each
 * get call.
 */
package app.core;

public final class SharedSupplier implements Provider {
    public static final Provider INSTANCE = new SharedSupplier();

    @Override
    public final Object get() {
        SettingKey<Long> key = SettingKeys.INSTALL_TIME;
        return AppHolder.sInstance.getInjectedInstance().getInstallTime();
    }
}
