package app.core;

import android.media.session.MediaController;
import android.media.session.MediaSession;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The media session that plays now, as the notification listener sees it: its controller, its
 * token and the notification that shows it. Listeners hear when it changes (null when none plays).
 */
public final class MediaSessionTracker {
    public volatile Session activeSession;
    public final List<MediaSessionListener> listeners = new CopyOnWriteArrayList<>();

    public static final class Session {
        public final MediaController controller;
        public final MediaSession.Token token;
        public final LauncherNotification notification;
        /** The place of this session among those playing (the tracker keeps the first, 0). */
        public int index;

        public Session(MediaController controller, LauncherNotification notification) {
            this.controller = controller;
            this.token = controller.getSessionToken();
            this.notification = notification;
        }
    }

    public void setActiveSession(Session session) {
        activeSession = session;
        for (MediaSessionListener listener : listeners) {
            listener.onMediaControllerUpdate(session);
        }
    }
}
