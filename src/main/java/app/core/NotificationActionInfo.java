/*
 * Holds a notification action with its title, icon and pending intent. Instances come from
 * Companion.from, which copies the action's title and actionIntent and leaves the icon null. The
 * constructor ignores its marker argument.
 */
package app.core;

import android.app.Notification;
import android.app.PendingIntent;
import android.graphics.drawable.Drawable;
import kotlin.jvm.internal.DefaultConstructorMarker;

public final class NotificationActionInfo {

    public static final Companion Companion = new Companion(null);
    public final Notification.Action action;
    public final CharSequence title;
    public final Drawable icon;
    public final PendingIntent pendingIntent;

    public NotificationActionInfo(Notification.Action action, CharSequence title, Drawable icon, PendingIntent pendingIntent,
                                  DefaultConstructorMarker marker) {
        this.action = action;
        this.title = title;
        this.icon = icon;
        this.pendingIntent = pendingIntent;
    }

    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
        }

        public final NotificationActionInfo from(Notification.Action action) {
            // An action without a title yields null rather than an info object, so callers must
            // handle null.
            return (action.title == null) ? null : new NotificationActionInfo(action, action.title, null, action.actionIntent, null);
        }
    }
}
