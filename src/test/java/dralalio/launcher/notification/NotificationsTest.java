/*
 * Drives the launcher's notification features end to end under Robolectric: a real home activity
 * shows dots, and the program's own listener service gets posts and removals as the system would
 * deliver them. The post helper binds that listener lazily on the first post of a test, grants it
 * access through the secure setting, and keeps it in a field. Later steps reach its batcher, its
 * current ranking and its shadow's list of active notifications through that field. Batching rules
 * are also checked on notifications built directly with a hand-made ranking, so they need no
 * listener. Every test stops Koin and disconnects the listener afterwards.
 */
package dralalio.launcher.notification;

import dralalio.launcher.HomeTests;
import static dralalio.launcher.HomeTests.await;
import static dralalio.launcher.HomeTests.idle;
import static dralalio.launcher.HomeTests.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Process;
import android.provider.Settings;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.view.View;
import androidx.preference.PreferenceManager;
import androidx.test.core.app.ApplicationProvider;
import app.core.ItemBase;
import app.core.LauncherNotification;
import app.core.NotificationBatcher;
import app.core.RankingInfo;
import app.core.ScrollbarHost;
import dralalio.launcher.StartHost;
import dralalio.launcher.core.LauncherApplication;
import dralalio.launcher.ui.HomeActivity;
import java.util.Calendar;
import java.util.Collections;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.core.context.GlobalContext;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowNotificationListenerService;
import org.robolectric.util.ReflectionHelpers;

/**
 * Notification dots and batching through the program's own listener, bound and
 * ranked as the start's system does.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(shadows = StartHost.SystemNotificationListener.class)
public class NotificationsTest {
    /**
     * Prefix of every preference key the tests write; the suffix names the setting, as in the
     * NOTIFICATION_DOTS key.
     */
    private static final String KEY = "dralalio.launcher.key.";

    private final Context context = ApplicationProvider.getApplicationContext();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    /**
     * The application object the launcher keeps; tests reach its app registry to pick apps for
     * batching.
     */
    private final ScrollbarHost app = LauncherApplication.get(context);
    /**
     * Null until the first post in a test binds the service; post, shadow and the batching test
     * all read it afterwards.
     */
    private NotificationListener listener;

    @After
    public void stopKoin() {
        // The listener the system bound goes with the test, as its instance is the process's
        if (listener != null) listener.onListenerDisconnected();
        GlobalContext.INSTANCE.stopKoin();
    }

    /** A notification puts a dot on its app's row, another app's its own; cancelled, it goes. */
    @Test
    public void dotsFollowTheNotifications() {
        // Dots are switched on before start, so home lays its rows out with dots enabled from the
        // first frame.
        prefs.edit().putBoolean(KEY + "NOTIFICATION_DOTS", true).commit();
        install("Mail", "Maps");
        HomeActivity home = start();
        StatusBarNotification mail = post("org.demo.mail", 1, new Notification.Builder(context, "c").setContentTitle("Anna"));
        // The mail post must produce exactly one dot, on Mail's row; await polls until the count
        // is reached.
        await(() -> dots(home.recyclerView) == 1);
        post("org.demo.maps", 2, new Notification.Builder(context, "c").setContentTitle("Route"));
        await(() -> dots(home.recyclerView) == 2);
        // The shadow's active list still holds the mail notification, so it is taken out first; a
        // query made while handling the removal then returns only the maps one.
        ReflectionHelpers.<java.util.List<StatusBarNotification>>getField(shadow(), "activeNotifications").remove(mail);
        // The removal is delivered by hand with the current ranking, as the system would do after
        // the app cancels.
        listener.onNotificationRemoved(mail, listener.getCurrentRanking(), NotificationListenerService.REASON_APP_CANCEL);
        await(() -> dots(home.recyclerView) == 1);
    }

    /** A chosen app's notification is held and the "arrives at" summary posted; another app's is not. */
    @Test
    public void chosenAppsNotificationsAreBatched() {
        install("Mail", "Music");
        start();
        // Only Music is chosen for batching; Mail stays out, so the first post below must not
        // create a summary.
        app.appRegistry.batch.add(app("Music"));
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        post("org.demo.mail", 1, new Notification.Builder(context, "c").setContentTitle("Anna"));
        // The summary is looked up under id -1; Mail is not in the batch set, so nothing is posted
        // there yet.
        assertNull(shadowOf(manager).getNotification(-1));
        post("org.demo.music", 2, new Notification.Builder(context, "c").setContentTitle("New album"));
        // Music is chosen, so its post makes the manager hold a summary under the same id.
        Notification summary = shadowOf(manager).getNotification(-1);
        assertTrue(summary.extras.getCharSequence(Notification.EXTRA_TEXT).toString().startsWith("Your notifications arrive at"));
    }

    /** The rules: conversations only when let in; silent ones with silent batching only; the system's own never; the batch comes on the hour. */
    @Test
    public void batchingRules() {
        install("Music");
        start();
        app.appRegistry.batch.add(app("Music"));
        // This post only serves to bind the listener, so that its batcher exists for the direct
        // checks below.
        post("org.demo.mail", 9, new Notification.Builder(context, "c"));
        NotificationBatcher batcher = listener.batcher;
        // A plain default-importance notification from the chosen app is batched.
        assertTrue(batcher.shouldBatch(notification("org.demo.music", new Notification.Builder(context, "c"), NotificationManager.IMPORTANCE_DEFAULT)));
        Notification.Builder message = new Notification.Builder(context, "c").setCategory(Notification.CATEGORY_MESSAGE);
        // A message-category notification is kept out while conversations are excluded, which
        // holds before the preference below is written.
        assertFalse(batcher.shouldBatch(notification("org.demo.music", message, NotificationManager.IMPORTANCE_DEFAULT)));
        prefs.edit().putBoolean(KEY + "EXCLUDE_CONVERSATIONS_FROM_BATCH", false).commit();
        // Writing the exclusion preference as false lets the same message notification be batched.
        assertTrue(batcher.shouldBatch(notification("org.demo.music", message, NotificationManager.IMPORTANCE_DEFAULT)));
        Notification.Builder media = new Notification.Builder(context, "c").setStyle(new Notification.MediaStyle());
        // A media-style notification at default importance stays out even when its app is chosen.
        assertFalse(batcher.shouldBatch(notification("org.demo.music", media, NotificationManager.IMPORTANCE_DEFAULT)));
        // A silent one (a player's, filed as progress) only with silent batching, which takes low ones of any app
        Notification.Builder player = new Notification.Builder(context, "c").setStyle(new Notification.MediaStyle())
                .setCategory(Notification.CATEGORY_PROGRESS);
        // At low importance and with silent batching still off, the player notification is not
        // batched.
        assertFalse(batcher.shouldBatch(notification("org.demo.music", player, NotificationManager.IMPORTANCE_LOW)));
        prefs.edit().putBoolean(KEY + "BATCH_SILENT_NOTIFICATIONS", true).commit();
        assertTrue(batcher.shouldBatch(notification("org.demo.music", player, NotificationManager.IMPORTANCE_LOW)));
        // Mail is not chosen, yet its low-importance notification is batched once silent batching
        // is on.
        assertTrue(batcher.shouldBatch(notification("org.demo.mail", new Notification.Builder(context, "c"), NotificationManager.IMPORTANCE_LOW)));
        // Notifications from the android package are refused even at low importance with silent
        // batching on.
        assertFalse(batcher.shouldBatch(notification("android", new Notification.Builder(context, "c"), NotificationManager.IMPORTANCE_LOW)));

        // Checked at 14:10 the batch comes at 20:00; from the half hour on, an hour later
        Calendar at = Calendar.getInstance();
        at.set(2026, Calendar.MARCH, 3, 14, 10, 0);
        // The last check time is stored first, and the batch time is then computed one millisecond
        // after it.
        prefs.edit().putLong(KEY + "LAST_NOTIFICATION_BATCH_CHECK_TIME", at.getTimeInMillis()).commit();
        assertEquals(20, hour(batcher.computeBatchTime(at.getTimeInMillis() + 1)));
        at.set(Calendar.MINUTE, 40);
        prefs.edit().putLong(KEY + "LAST_NOTIFICATION_BATCH_CHECK_TIME", at.getTimeInMillis()).commit();
        // Moving the check to minute 40 pushes the expected batch one hour later than at minute
        // 10.
        assertEquals(21, hour(batcher.computeBatchTime(at.getTimeInMillis() + 1)));
    }

    /** A group chat's preview lists its senders' messages from the messaging style. */
    @Test
    public void messagingStylePreviewListsTheMessagesBySender() {
        Notification.MessagingStyle chat = new Notification.MessagingStyle(new android.app.Person.Builder().setName("Me").build())
                .addMessage("See you at six", 0, new android.app.Person.Builder().setName("Anna").build())
                .addMessage("I'll bring cake", 1, new android.app.Person.Builder().setName("Ben").build());
        // The messaging style is read through the notification's shared state; its entries keep
        // the order in which they were added.
        java.util.List<app.core.NotificationSnapshot.MessageEntry> messages = notification("org.demo.mail",
                new Notification.Builder(context, "c").setStyle(chat), NotificationManager.IMPORTANCE_DEFAULT).obtainSharedState().messages;
        assertEquals(2, messages.size());
        // Index 1 is the second message added, Ben's, and sender and text are joined here as a
        // preview row would show them.
        assertEquals("Ben: I'll bring cake", messages.get(1).sender + ": " + messages.get(1).text);
    }

    /**
     * Asserts that the time falls exactly on the hour, then returns its hour of day in the default
     * time zone.
     */
    private static int hour(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        assertEquals(0, calendar.get(Calendar.MINUTE));
        return calendar.get(Calendar.HOUR_OF_DAY);
    }

    /** A notification of the package as the listener models it, at the importance given. */
    private LauncherNotification notification(String pkg, Notification.Builder builder, int importance) {
        // Built without the listener, so no small icon is needed; the id is fixed because only the
        // package and the style matter here.
        StatusBarNotification sbn = new StatusBarNotification(pkg, pkg, 7, null, 0, 0, builder.build(),
                Process.myUserHandle(), null, 0);
        NotificationListenerService.Ranking ranking = new NotificationListenerService.Ranking();
        // The bare Ranking's importance and badge flag are private fields, so they are written by
        // reflection.
        ReflectionHelpers.setField(ranking, "mImportance", importance);
        ReflectionHelpers.setField(ranking, "mShowBadge", true);
        return new LauncherNotification(context, sbn, new RankingInfo(sbn, ranking), Collections.emptyList(), false);
    }

    /** The system binds the listener the manifest declares (access granted) once, then another app posts. */
    private StatusBarNotification post(String pkg, int id, Notification.Builder builder) {
        // The listener is bound once per test; later posts reuse it, and stopKoin disconnects it.
        if (listener == null) {
            ComponentName component = new ComponentName(context, NotificationListener.class);
            // Writing the component into this secure setting grants the listener notification
            // access, as the user would in the system settings.
            Settings.Secure.putString(context.getContentResolver(), "enabled_notification_listeners", component.flattenToString());
            listener = Robolectric.buildService(NotificationListener.class,
                    new Intent(NotificationListenerService.SERVICE_INTERFACE).setComponent(component)).create().bind().get();
            // Connection is reported by hand once binding returns, before any post is delivered.
            listener.onListenerConnected();
        }
        StatusBarNotification sbn = new StatusBarNotification(pkg, pkg, id, null, 0, 0,
                builder.setSmallIcon(android.R.drawable.ic_dialog_info).build(), Process.myUserHandle(), null, 0);
        // Adding the notification to the shadow's active list first makes the listener's queries
        // of active notifications include it.
        shadow().addActiveNotification(sbn);
        listener.onNotificationPosted(sbn, listener.getCurrentRanking());
        // The looper is paused, so work the listener posts to the main thread runs only here.
        idle();
        return sbn;
    }

    private ShadowNotificationListenerService shadow() {
        return Shadow.extract(listener);
    }

    /**
     * Finds an installed app by the package that install derives from its label; a missing one
     * fails the test with the label as message.
     */
    private ItemBase app(String label) {
        for (ItemBase item : app.appRegistry.allApps()) {
            if (item.batchKey.packageName.equals("org.demo." + label.toLowerCase())) return item;
        }
        throw new AssertionError(label);
    }

    /** The dots shown in the view's rows. */
    private static int dots(View view) {
        // A row's dot is recognised by its content description; the view itself counts, then each
        // of its children recursively.
        int count = "New notification".equals(String.valueOf(view.getContentDescription())) ? 1 : 0;
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                count += dots(((android.view.ViewGroup) view).getChildAt(i));
            }
        }
        return count;
    }

    /**
     * Each name becomes the package org.demo plus the name in lower case, which the app and post
     * helpers also use.
     */
    private void install(String... names) {
        for (String name : names) {
            HomeTests.install("org.demo." + name.toLowerCase(), name);
        }
    }
}
