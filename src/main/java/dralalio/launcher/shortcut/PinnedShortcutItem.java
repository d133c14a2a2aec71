package dralalio.launcher.shortcut;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.LauncherApps;
import android.content.pm.ShortcutInfo;
import android.graphics.drawable.Drawable;

import java.util.Set;

import app.core.AppRegistry;
import app.core.ScrollbarHost;
import app.core.SingleShortcut;

/**
 * A shortcut that an app asks to pin, as the pin dialog shows it: short label, long label as the
 * title, and the icon the shortcut service draws for it. It has no row yet, so the accessors of
 * a stored row throw UnsupportedOperationException.
 */
public final class PinnedShortcutItem implements SingleShortcut {
    public final ScrollbarHost services;
    public final AppRegistry registry;
    public final ShortcutInfo shortcutInfo;

    public PinnedShortcutItem(ScrollbarHost services, AppRegistry registry, ShortcutInfo shortcutInfo) {
        this.services = services;
        this.registry = registry;
        this.shortcutInfo = shortcutInfo;
    }

    @Override
    public long getRowId() {
        throw new UnsupportedOperationException();
    }

    @Override
    public String getPackageName() {
        return shortcutInfo.getPackage();
    }

    @Override
    public String getClassName() {
        ComponentName activity = shortcutInfo.getActivity();
        return activity == null ? null : activity.getClassName();
    }

    @Override
    public ComponentName getComponentName() {
        return shortcutInfo.getActivity();
    }

    @Override
    public int getUserId() {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean isSystemApp() {
        throw new UnsupportedOperationException();
    }

    // The long label; LabelResolver falls back to it when there is no short label.
    @Override
    public CharSequence getTitle() {
        return shortcutInfo.getLongLabel();
    }

    @Override
    public Intent[] getIntents() {
        return shortcutInfo.getIntents();
    }

    @Override
    public CharSequence getSummary() {
        throw new UnsupportedOperationException();
    }

    @Override
    public CharSequence getLabelText() {
        return shortcutInfo.getShortLabel();
    }

    @Override
    public String getLabel() {
        CharSequence label = shortcutInfo.getShortLabel();
        return label == null ? null : label.toString();
    }

    @Override
    public long getInstallTime() {
        return shortcutInfo.getLastChangedTimestamp();
    }

    @Override
    public boolean isEnabled() {
        return shortcutInfo.isEnabled();
    }

    @Override
    public boolean isVisible() {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean isHidden() {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean isLocked() {
        throw new UnsupportedOperationException();
    }

    @Override
    public Set<String> getCategories() {
        return shortcutInfo.getCategories();
    }

    // Drawn by the shortcut service at the given density; null when it has no icon.
    @Override
    public Drawable getIcon(int density) {
        LauncherApps launcherApps = services.context.getSystemService(LauncherApps.class);
        return launcherApps.getShortcutIconDrawable(shortcutInfo, density);
    }
}
