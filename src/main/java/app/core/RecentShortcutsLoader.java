/*
 * Coroutine body that builds the ordered list of recent app shortcuts. The owner's self entry
 * comes first. After it come entries for activity ids from recent local usage and for apps that
 * Sesame reports as recent, then the Sesame recent app shortcuts that resolve through the
 * settings. Activities already in the launcher repository are left out. Only the ids from local
 * usage get the recently-installed highlight. create and invoke each build a fresh instance bound
 * to the same owner, and invoke runs it right away.
 */
package app.core;

import android.content.ComponentName;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import ninja.sesame.lib.bridge.v1.SesameFrontend;
import ninja.sesame.lib.bridge.v1.SesameShortcut;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.coroutines.Continuation;
import kotlin.collections.CollectionsKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.ResultKt;

public final class RecentShortcutsLoader extends SuspendLambda implements Function2<Object, Object, Object> {
    public final RecentAppsOwner owner;

    public RecentShortcutsLoader(RecentAppsOwner owner, Continuation<? super RecentShortcutsLoader> completion) {
        super(2, (Continuation) completion);
        this.owner = owner;
    }

    @Override
    public final Continuation<Unit> create(Object value, Continuation<?> completion) {
        return (Continuation<Unit>) (Continuation) new RecentShortcutsLoader(this.owner, (Continuation) completion);
    }

    @Override
    public Object invoke(Object scope, Object completion) {
        return new RecentShortcutsLoader(this.owner, (Continuation) completion).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        HighlightType none = HighlightType.SE_HI_NONE;
        // Rethrows if the coroutine was resumed with a failure result.
        ResultKt.throwOnFailure(result);
        // Three days back
        long timeStart = System.currentTimeMillis() - (long) 3 * 24 * 60 * 60 * 1000;
        // These ids lead the combined list below, which is how their entries are told apart for
        // highlighting.
        List recentIds = this.owner.context.components.database.usageStats.usageDao().queryRecent(timeStart, 5);
        RecentAppsSettings recentsSettings = this.owner.context.settings;
        Collection activityIds;
        // With the setting off, Sesame is never queried and only the local usage ids remain.
        if (!recentsSettings.isEnabled()) {
            activityIds = CollectionsKt.emptyList();
        } else {
            Iterable recentApps = SesameFrontend.getRecentApps(4);
            long lookback = recentsSettings.context.prefs.lookback;
            ArrayList ids = new ArrayList<>();
            // Each Sesame app maps to a local activity id through its flattened component name; a
            // shortcut with no name, a name that unflattenFromString cannot parse, or no usage
            // match within the lookback adds nothing.
            for (SesameShortcut shortcut : (Iterable<SesameShortcut>) recentApps) {
                String componentName = shortcut.componentName;
                ComponentName name;
                if (componentName == null) {
                    name = null;
                } else {
                    name = ComponentName.unflattenFromString(componentName);
                }
                Integer id;
                if (name == null) {
                    id = null;
                } else {
                    id = recentsSettings.context.usageStats.usageDao()
                            .findUsage(name.getPackageName(), name.getClassName(), lookback);
                }
                if (id != null) {
                    ids.add(id);
                }
            }
            activityIds = ids;
        }

        List launcherEntries;
        // The same setting gates the Sesame shortcut lookup.
        if (this.owner.context.settings.isEnabled()) {
            launcherEntries = SesameFrontend.getRecentAppShortcuts(null, true, 3);
        } else {
            launcherEntries = CollectionsKt.emptyList();
        }
        // addedAny only means ids were found; they may still all be filtered out below.
        boolean addedAny = !recentIds.isEmpty() || !activityIds.isEmpty();
        if (!addedAny && launcherEntries.isEmpty()) {
            // Nothing was found, so the result is empty and carries no self entry.
            return new ArrayList<>(0);
        }
        List<LauncherEntry> existingApps = this.owner.launcher.repository.getEntries();
        ArrayList shortcuts = new ArrayList<>();
        RecentAppsOwner owner = this.owner;
        // The self entry always comes first; origSize is therefore 1 and later shows whether
        // anything followed it.
        shortcuts.add(owner.selfEntry);
        int origSize = shortcuts.size();
        if (addedAny) {
            // recentIds come first, so an index below its size marks them. With 2 recent ids
            // and 3 activity ids, indices 0 and 1 get SE_HI_RECENTLY_INSTALLED and 2 to 4 get
            // none.
            Iterable allIds = CollectionsKt.plus(recentIds, activityIds);
            ArrayList recentShortcuts = new ArrayList<>();
            int index = 0;
            for (Object item : allIds) {
                int nextIndex = index + 1;
                // Guards against the running index wrapping past Integer.MAX_VALUE.
                if (index < 0) {
                    CollectionsKt.throwIndexOverflow();
                    throw null;
                }
                int activityId = ((Number) item).intValue();
                // Ids with no matching activity produce no shortcut.
                ActivityEntry entry = owner.context.launcher.findActivity(activityId, true);
                AppShortcut shortcut;
                if (entry != null) {
                    // Apps that are already listed are skipped
                    if (existingApps.contains(entry)) {
                        entry = null;
                    }
                    if (entry != null) {
                        shortcut = new AppShortcut(owner.context, entry,
                                index < recentIds.size() ? HighlightType.SE_HI_RECENTLY_INSTALLED : none);
                    } else {
                        shortcut = null;
                    }
                } else {
                    shortcut = null;
                }
                if (shortcut != null) {
                    recentShortcuts.add(shortcut);
                }
                index = nextIndex;
            }
            shortcuts.addAll(recentShortcuts);
        }

        for (SesameShortcut sesameShortcut : (List<SesameShortcut>) launcherEntries) {
            // The hotkey highlight goes to the first entry when nothing was added before it
            HighlightType highlight = shortcuts.size() == origSize ? HighlightType.SE_HI_OPEN_HOTKEY : none;
            // A shortcut that findShortcut cannot resolve adds nothing and leaves the size at
            // origSize, so the next one still gets the hotkey. For example, with no id entries and
            // the first of three Sesame shortcuts unresolved, the second one is highlighted.
            ShortcutEntry entry = owner.context.settings.findShortcut(sesameShortcut);
            if (entry != null) {
                shortcuts.add(new AppShortcut(owner.context, entry, highlight));
            }
        }
        // Holds the self entry, then the id-based shortcuts, then the Sesame shortcuts, in that
        // order.
        return shortcuts;
    }
}
