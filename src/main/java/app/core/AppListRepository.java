package app.core;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds the snapshots taken of the app list; readers see the ones taken so far.
 */
public final class AppListRepository {
    public static final List<AppListSnapshot> snapshots = new CopyOnWriteArrayList<>();

    private AppListRepository() {
    }

    /**
     * One snapshot of the app list.
     */
    public static class AppListSnapshot {
    }
}
