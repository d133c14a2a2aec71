package app.core;

/**
 * The analytics opt-in button of a dialog: enabled once the user has agreed.
 */
public final class AnalyticsTarget {
    public boolean enabled;

    public AnalyticsTarget(boolean enabled) {
        this.enabled = enabled;
    }
}
