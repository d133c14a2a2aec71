package app.core;

import android.content.Context;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.LauncherApps;
import android.os.UserHandle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import kotlinx.coroutines.CoroutineScope;

/**
 * Loads the launchable activities of every user profile (the container's app loader). prepare
 * runs first, on the starting thread, and marks the list as loading; load then reads it off the
 * main thread, in scope, and tells the listeners.
 */
public final class AppsDispatcher {
    public final ServiceRegistrar owner;
    public final CoroutineScope scope;
    public volatile List<LauncherActivityInfo> apps = Collections.emptyList();
    public volatile boolean loading;
    public volatile boolean loaded;
    public final List<Runnable> listeners = new CopyOnWriteArrayList<>();

    public AppsDispatcher(ServiceRegistrar owner) {
        this.owner = owner;
        this.scope = owner;
    }

    public void prepare() {
        loading = true;
        loaded = false;
    }

    public void load() {
        LauncherApps launcherApps = (LauncherApps) owner.context.getSystemService(Context.LAUNCHER_APPS_SERVICE);
        List<LauncherActivityInfo> result = new ArrayList<>();
        try {
            if (launcherApps != null) {
                for (UserHandle user : owner.userProfiles.getUsers()) {
                    result.addAll(launcherApps.getActivityList(null, user));
                }
            }
        } catch (RuntimeException e) {
            // A profile that went away while loading leaves its apps out
            ErrorLogger.log(e, null);
        }
        apps = Collections.unmodifiableList(result);
        loading = false;
        loaded = true;
        for (Runnable listener : listeners) {
            listener.run();
        }
    }
}
