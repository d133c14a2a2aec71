package app.core;

/**
 * Hears when the playing media session changes (null when none plays).
 */
public interface MediaSessionListener {
    void onMediaControllerUpdate(MediaSessionTracker.Session session);
}
