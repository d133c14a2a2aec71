package app.core;

import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.service.notification.NotificationListenerService;
import android.text.TextUtils;
import android.provider.Settings;

/**
 * Keeps the launcher's notification listener connected: once the user has granted notification
 * access, start asks the system to bind the listener again, since it may have been dropped while
 * the app was not running.
 */
public final class NotificationMonitor {
    public static final String LISTENER_CLASS = "dralalio.launcher.notification.NotificationListener";

    public final Context context;

    public NotificationMonitor(Context context) {
        this.context = context;
    }

    public boolean hasAccess() {
        String listeners = Settings.Secure.getString(context.getContentResolver(), "enabled_notification_listeners");
        return !TextUtils.isEmpty(listeners) && listeners.contains(context.getPackageName() + "/");
    }

    public void start() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && hasAccess()) {
            try {
                NotificationListenerService.requestRebind(new ComponentName(context, LISTENER_CLASS));
            } catch (RuntimeException e) {
                ErrorLogger.log(e, null);
            }
        }
    }
}
