/*
 * Implements ConfigSource with methods that all throw NullPointerException, because throw null
 * throws one.
 */
package app.core;

public final class StubProvider implements ConfigSource {
  @Override
  public final boolean isEnabled() {
    throw null;
  }

  @Override
  public final ProviderConfig getConfig() {
    throw null;
  }

  @Override
  public final int getCount() {
    throw null;
  }
}
