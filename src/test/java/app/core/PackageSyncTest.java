/*
 * Robolectric tests that drive package events, a locale broadcast and a refresh through the
 * running launcher application, then read its Room database and widget repository to see what was
 * stored. Each test installs fake packages with install, seeds records with store where needed,
 * triggers the change, and polls with await until the store matches. query runs every database
 * read on another thread, and settle lets pending main-looper work run. Under the paused looper
 * nothing posted to the main thread runs until idle is called, which is why await and settle call
 * it on every turn.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.LauncherActivityInfoInternal;
import android.content.pm.LauncherApps;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.Process;
import androidx.test.core.app.ApplicationProvider;
import dralalio.launcher.core.LauncherApplication;
import dralalio.launcher.savesystem.Database;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.core.context.GlobalContext;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowLauncherApps;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * The app store follows the installed packages, on the program's own database. Native
 * graphics, as for the start, so that LauncherActivityInfo measures the labels it trims.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class PackageSyncTest {
    /**
     * One day in milliseconds (24 × 60 × 60 × 1000); the purge test places records one hour
     * (3,600,000 ms) either side of 3 and 14 days.
     */
    private static final long DAY = 86_400_000L;
    private static final String MAIL = "com.example.mail", MAIL_ACTIVITY = MAIL + ".MainActivity";

    private final Context context = ApplicationProvider.getApplicationContext();
    private final ScrollbarHost app = LauncherApplication.get(context);
    private final Database db = app.database;
    /**
     * The serial number the records store for the current user; every record written and every
     * lookup here uses it.
     */
    private final long user = app.userProfiles.getSerialNumberForUser(Process.myUserHandle());
    private final ShadowLauncherApps launcherApps = shadowOf(context.getSystemService(LauncherApps.class));

    @After
    public void stopKoin() {
        // Leaves no global Koin context behind for the next test's application.
        GlobalContext.INSTANCE.stopKoin();
    }

    @Test
    public void addedChangedAndRemovedPackagesReachTheStoreThroughTheRegisteredCallback() throws Exception {
        ActivityInfo activity = install(MAIL, "Mail", MAIL_ACTIVITY);
        // The shadow hands the event to the callbacks the launcher registered; the entry and the
        // app record then appear asynchronously, hence the polling.
        launcherApps.notifyPackageAdded(MAIL);
        await(() -> entry(MAIL, MAIL_ACTIVITY) != null && !db.appDao().find(MAIL, user).isEmpty());
        ShortcutRecord added = query(() -> entry(MAIL, MAIL_ACTIVITY));
        assertEquals("Mail", added.label);
        assertNotNull(added.icon);
        // shown needs the entry's id to index a slot holding an InfoItem in the repository's
        // entries.
        assertTrue(shown(added.id));

        activity.nonLocalizedLabel = "Mail Pro";
        // The new label goes straight to the shortcut manager's own callback rather than through
        // the shadow, and it is read from the same ActivityInfo install returned.
        app.shortcutManager.callback.onPackageChanged(MAIL, Process.myUserHandle());
        await(() -> "Mail Pro".equals(entry(MAIL, MAIL_ACTIVITY).label));

        launcherApps.notifyPackageRemoved(MAIL);
        // Masking with 768 keeps bits 256 and 512; removal must leave 512 set and 256 clear, and
        // the entry must carry 512 too.
        await(() -> (db.appDao().find(MAIL, user).get(0).flags & 768) == 512);
        assertEquals(512, query(() -> entry(MAIL, MAIL_ACTIVITY)).flags & 512);
        assertFalse(shown(added.id));
    }

    @Test
    public void localeChangeSyncsKeepsPinnedShortcutsAndPurgesAfterTheDelays() throws Exception {
        install(MAIL, "Mail", MAIL_ACTIVITY);
        long now = System.currentTimeMillis();
        query(() -> {
            // store writes no app record for ids starting with "pinned", so this is an entry of
            // the installed package with no app record; the sync must keep it.
            store(MAIL, "pinned-compose", 0, now);
            // Not installed and stored with no flags; the sync is expected to mark its record 256.
            store("com.example.gone", "A", 0, now);
            // Stored 3 days and 1 hour ago, against the next line's 3 days less 1 hour, so only
            // the .old record is past the three-day delay; the same split at 14 days follows.
            store("com.example.hidden.old", "A", 256, now - 3 * DAY - 3_600_000L);
            store("com.example.hidden.new", "A", 256, now - 3 * DAY + 3_600_000L);
            store("com.example.removed.old", "A", 512, now - 14 * DAY - 3_600_000L);
            store("com.example.removed.new", "A", 512, now - 14 * DAY + 3_600_000L);
            return null;
        });

        // The receiver ScrollbarHost registers hands a new locale to the label reload and sync
        context.sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
        // Waits for all the sync's effects at once: the Mail entry present, the missing package
        // marked 256, the old 256 record turned 512 and the old 512 record deleted (-1).
        await(() -> entry(MAIL, MAIL_ACTIVITY) != null && flags("com.example.gone") == 256
                && flags("com.example.hidden.old") == 512 && flags("com.example.removed.old") == -1);

        assertEquals("Mail", query(() -> entry(MAIL, MAIL_ACTIVITY)).label);
        assertNotNull(query(() -> entry(MAIL, "pinned-compose")));
        // The records an hour inside their delays keep their marks.
        assertEquals(256, query(() -> flags("com.example.hidden.new")).intValue());
        assertEquals(512, query(() -> flags("com.example.removed.new")).intValue());
        assertNull(query(() -> entry("com.example.removed.old", "A")));
    }

    /** A suspended app is stored as suspended, and the next sync finds its record unchanged. */
    @Test
    public void suspendedAppIsStoredSuspendedAndLeftAloneByTheNextSync() throws Exception {
        // The suspended bit is set on the application info before the add event, so the first sync
        // already sees it.
        install(MAIL, "Mail", MAIL_ACTIVITY).applicationInfo.flags |= ApplicationInfo.FLAG_SUSPENDED;
        launcherApps.notifyPackageAdded(MAIL);
        await(() -> !db.appDao().find(MAIL, user).isEmpty());
        // Lets the rest of the work after the record appears finish, so the updatedTime read next
        // is final.
        settle();
        AppRecord stored = query(() -> db.appDao().find(MAIL, user).get(0));
        assertEquals(0x80, stored.flags & 0x80);

        // A refresh with nothing changed must not rewrite the record, so updatedTime stays equal.
        app.shortcutManager.refresh();
        settle();
        assertEquals(stored.updatedTime, query(() -> db.appDao().find(MAIL, user).get(0)).updatedTime);
    }

    /** Installs a package as StartHost does, with the launcher activity LauncherApps lists. */
    private ActivityInfo install(String packageName, String label, String className) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.flags = ApplicationInfo.FLAG_INSTALLED;
        shadowOf(context.getPackageManager()).installPackage(info);
        ActivityInfo activity = shadowOf(context.getPackageManager())
                .addActivityIfNotPresent(new ComponentName(packageName, className));
        // The first test later changes the label on this returned object to rename the app.
        activity.nonLocalizedLabel = label;
        activity.applicationInfo = info.applicationInfo;
        // The LauncherActivityInfo is built by reflection around a LauncherActivityInfoInternal
        // wrapping the activity, and listed for the current user.
        launcherApps.addActivity(Process.myUserHandle(), ReflectionHelpers.callConstructor(LauncherActivityInfo.class,
                ClassParameter.from(Context.class, context),
                ClassParameter.from(LauncherActivityInfoInternal.class,
                        new LauncherActivityInfoInternal(activity, null, Process.myUserHandle()))));
        return activity;
    }

    /** An app record with its entry, marked with flags at time. */
    private void store(String packageName, String className, int flags, long time) {
        AppRecord record = new AppRecord();
        record.packageName = packageName;
        record.className = className;
        record.user = user;
        record.flags = flags;
        record.addedTime = time;
        record.updatedTime = time;
        // Ids starting with "pinned" get only the entry, no app record.
        if (!className.startsWith("pinned")) db.appDao().insert(Collections.singletonList(record));
        ShortcutRecord entry = new ShortcutRecord();
        entry.packageName = packageName;
        entry.shortcutId = className;
        entry.userId = user;
        entry.flags = flags;
        // The entry carries the same flags as its app record.
        db.storeDatabase().insertEntry(entry);
    }

    private ShortcutRecord entry(String packageName, String id) {
        return db.storeDatabase().findEntry(packageName, id, user);
    }

    /** The mark of a package's app record; -1 once it is deleted. */
    private int flags(String packageName) {
        List<AppRecord> records = db.appDao().find(packageName, user);
        // -1 marks a deleted record; otherwise only bits 256 and 512 come back, so flags 0x80 |
        // 512 read as 512.
        return records.isEmpty() ? -1 : records.get(0).flags & 768;
    }

    private boolean shown(int id) {
        ItemBase[] entries = app.widgetRepository.getEntries();
        // No entries, an id past the end, or a slot holding anything but an InfoItem all count as
        // not shown.
        return entries != null && id < entries.length && entries[id] instanceof InfoItem;
    }

    /** Room refuses the main thread, which is the test's. */
    private static <T> T query(Callable<T> callable) throws Exception {
        // Each call makes a new single-thread executor and blocks until the callable ends; an
        // exception thrown inside comes back wrapped in ExecutionException.
        return Executors.newSingleThreadExecutor().submit(callable).get();
    }

    /** Lets the program's work of the moment end (the start's own sync among it). */
    private static void settle() throws Exception {
        // 25 turns of idling the main looper with 20 ms sleeps, about half a second, so work on
        // other threads can post back and be run.
        for (int i = 0; i < 25; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private static void await(Callable<Boolean> condition) throws Exception {
        // Up to 250 polls 20 ms apart, about five seconds of sleeping, before the test fails; each
        // check runs through query, off the main thread.
        for (int i = 0; i < 250; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (query(condition)) return;
            Thread.sleep(20);
        }
        fail("the store did not follow the packages");
    }
}
