package app.core;

import java.lang.ref.WeakReference;
import java.util.LinkedList;

/**
 * A preference whose state is passed on to the preferences registered as depending on it.
 */
public abstract class DependentPreference extends PreferenceItem {

  public DependentPreference(final String key) {
    super(key);
  }

  /**
   * Throws IllegalStateException if the preference is not yet on a page.
   */
  public final void notifyDependents() {
    final PreferenceScreenModel screen = this.page;
    if (screen == null) {
      throw new IllegalStateException("Preference must be attached to a screen first");
    }

    final DependencyRegistry.Key registryKey = new DependencyRegistry.Key(screen.key, this.key);
    // The switch's value; every subclass is a switch row.
    final boolean disabled = this.isChecked();

    DependencyRegistry registry = DependencyRegistry.INSTANCE;
    // The state is stored keyed by page id and key, so it is kept after this call.
    registry.states.put(registryKey, disabled);

    final LinkedList<WeakReference<PreferenceItem>> dependents =
        registry.dependents.get(registryKey);

    if (dependents != null) {
      for (final WeakReference<PreferenceItem> dependentRef : dependents) {
        final PreferenceItem dependent = dependentRef.get();
        // Dependents whose references were cleared are skipped but left in the list.
        if (dependent == null) {
          continue;
        }
        dependent.blocked = disabled;
        dependent.refresh();
      }
    }
  }

}
