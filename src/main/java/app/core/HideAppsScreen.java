package app.core;

/**
 * The home page where the hidden apps are chosen.
 */
public final class HideAppsScreen {
    public final ScrollbarHost host;

    public HideAppsScreen(ScrollbarHost host) {
        this.host = host;
    }

    public final void show() {
        host.navigator.navigate((long) AppRegistry.TYPE_HIDDEN, true);
    }
}
