package app.core;

/**
 * Options read from the launcher's state (the container's options): whether a widget is placed
 * on the home screen, and whether the home screen shows the search bar.
 */
public final class LauncherConfig {
    public static final String KEY_HOME_SEARCH_BAR = "dralalio.launcher.key.HOME_SEARCH_BAR";

    public final ScrollbarHost owner;
    public final Option widgetInstalled;
    public final Option homeSearchBar;

    public LauncherConfig(final ScrollbarHost owner) {
        this.owner = owner;
        this.widgetInstalled = () -> !owner.widgetRepository.host().boundWidgets().isEmpty();
        this.homeSearchBar = () -> owner.preferences.getBoolean(KEY_HOME_SEARCH_BAR, false);
    }

    public interface Option {
        boolean get();
    }
}
