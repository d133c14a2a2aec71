package app.core;

/**
 * Told when the remote configuration has new values.
 */
public interface RefreshableSource {
    void refreshUpdateState();
}
