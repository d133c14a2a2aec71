package app.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Holds the receiver for the system changes the launcher follows while it runs: a new locale
 * reloads the app labels, a new wallpaper recolours the theme, a work profile coming or going
 * resyncs the app list. Shutting the container down unregisters it.
 */
public final class LocaleReceiverHolder implements Callback {
    public final ScrollbarHost app;
    public Context context;
    public BroadcastReceiver receiver;

    public LocaleReceiverHolder(ScrollbarHost app) {
        this.app = app;
    }

    @Override
    public void run() {
        BroadcastReceiver current = receiver;
        if (current != null && context != null) {
            context.unregisterReceiver(current);
            receiver = null;
        }
    }

    public final class ChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null) {
                return;
            }
            switch (action) {
                case Intent.ACTION_LOCALE_CHANGED:
                    new IconReloader(app, IconReloader.Scope.ALL_LABELS, true);
                    break;
                case Intent.ACTION_WALLPAPER_CHANGED:
                case "com.google.android.apps.muzei.ACTION_ARTWORK_CHANGED":
                    app.wallpaperTheme.saveWallpaper(true);
                    break;
                case "com.android.launcher.action.INSTALL_SHORTCUT":
                    // Legacy shortcut requests carry no ShortcutInfo; apps pin through the
                    // system's pin request instead.
                    break;
                default:
                    // Work profile added, removed, available, unavailable or unlocked
                    app.shortcutManager.refresh();
                    break;
            }
        }
    }
}
