package app.core;

/**
 * The home page where apps are chosen and hidden.
 */
public final class HideAppsScreen {
    public final ScrollbarHost host;

    public HideAppsScreen(ScrollbarHost host) {
        this.host = host;
    }

    public final void show() {
        ((AppDependencies) host).navigator.navigate((long) HomeTarget.EDIT_FEED.ordinal(), true);
    }
}
