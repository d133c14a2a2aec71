package app.core;

/**
 * Hears when the home screen asks its card to show its top again (the clock).
 */
public interface RefreshListener {
    void onRefreshRequested();
}
