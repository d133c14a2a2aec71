/*
 * Supplies, as a ValueSupplier, the current value held by FlagSupplier.INSTANCE.
 */
package app.core;

public final class DefaultSupplier implements ValueSupplier {
  public static final ValueSupplier INSTANCE = new DefaultSupplier();

  @Override
  public final Object get() {
    Flag<Long> flag = FlagDefinitions.longFlag;
    return FlagSupplier.INSTANCE.get().currentValue();
  }
}
