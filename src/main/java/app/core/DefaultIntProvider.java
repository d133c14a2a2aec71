/*
 * Supplies an int read from the default long value source, narrowed to int.
 */
package app.core;

public final class DefaultIntProvider implements Provider {

    public static final Provider INSTANCE = new DefaultIntProvider();

    @Override
    public final Object getInt() {
        TypedSetting<Long> setting = SettingKeys.longSetting;
        // The narrowing cast keeps only the low 32 bits, so values outside the int range wrap.
        return (int) ValueSources.defaultSource.get().longValue();
    }
}
