package dralalio.launcher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPinItemRequest;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.LauncherActivityInfoInternal;
import android.content.pm.LauncherApps;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.content.pm.ShortcutInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Icon;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Process;
import android.os.SystemClock;
import android.provider.CalendarContract;
import android.provider.Settings;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import androidx.test.core.app.ApplicationProvider;
import java.io.File;
import java.io.FileOutputStream;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.LooperMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLauncherApps;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationListenerService;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * The start command (README): does the host's part under Robolectric, and the user's, and no more.
 * Robolectric creates the Application that the manifest names; this installs the given apps in the
 * package manager, starts the activity that the given intent resolves to, prints the visible text
 * of its window and writes target/start.png. Then it runs the steps, as the user and the system
 * would: touches and keys go into the top window, activities the program starts are started as the
 * system would (another app's are only named), and the system's services (package manager,
 * LauncherApps, the notification listener's binding, alarms, permissions) answer. Run by the Maven
 * profile "start", not by the plain tests.
 *
 * System properties: start.action (default: MAIN with category HOME), start.component
 * (package/class), start.extras (key=value,...; true/false and whole numbers typed), start.apps
 * (package:Label:ActivityClass;... as the launcher activities of installed apps), start.home
 * (package:Label:ActivityClass: another home app, installed and the device's default home), start.pin
 * (shortcut:package:id:Label or widget:package:ProviderClass[:Label]: a pin request, as another app's
 * requestPinShortcut/requestPinAppWidget makes it, in the intent's EXTRA_PIN_ITEM_REQUEST),
 * start.prefs (key=value,...: the default shared preferences as an earlier use left them, typed as
 * the extras, a number ending in L or of more than nine digits is a long), start.remote
 * (key=value,...: the remote configuration's values, as the maker's console would set them),
 * start.locale (the phone's language, a language tag), start.time (the device's date and time, as
 * 2020-12-20T10:00), start.places (Name:lat:lon;... the places the
 * system's Geocoder knows), start.events (Calendar:Title:InMinutes:ForMinutes;... the calendar
 * provider's events), start.weather (a forecast file: the weather server's stand-in answers from it,
 * and the program is pointed at it), start.backend (true: the backend's stand-in runs, and the
 * program is pointed at it) and start.steps (STEP;STEP;... run in order, see {@link #step}).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
@LazyApplication(LazyApplication.LazyLoad.ON)
// The program's own classes read the clock that the steps move (System.currentTimeMillis included).
@Config(shadows = {StartHost.SystemLauncherApps.class, StartHost.SystemGeocoder.class, StartHost.SystemAppWidgetHost.class,
        StartHost.SystemMediaController.class, StartHost.SystemNotificationListener.class, StartHost.SystemAccessibilityService.class},
        instrumentedPackages = {"app.core.", "b.", "core.",
        "dralalio.launcher.backend.", "dralalio.launcher.core.", "dralalio.launcher.dialog.", "dralalio.launcher.icon.",
        "dralalio.launcher.lock_screen.", "dralalio.launcher.model.", "dralalio.launcher.notification.",
        "dralalio.launcher.savesystem.", "dralalio.launcher.scrollbar.", "dralalio.launcher.settings.",
        "dralalio.launcher.shortcut.", "dralalio.launcher.ui.", "dralalio.launcher.usage.", "dralalio.launcher.util.",
        "dralalio.launcher.widget."})
public class StartHost {

    private static final String DEFAULT_APPS =
            "com.example.mail:Mail:com.example.mail.MainActivity;"
                    + "com.example.maps:Maps:com.example.maps.MapsActivity;"
                    + "com.example.music:Music:com.example.music.PlayerActivity";

    /** Where the remote configuration's stand-in (app.core.AnalyticsService) finds its values. */
    private static final String REMOTE_CONFIG_STORE = "remote_config";

    /** One activity of the back stack: the program's own (controller) or another app's (only its intent). */
    private static final class Entry {
        ActivityController<? extends Activity> controller;
        Intent intent;
        Activity requester;
        int requestCode = -1;
        boolean resumed;

        Activity activity() {
            return controller == null ? null : controller.get();
        }
    }

    private final List<Entry> stack = new ArrayList<>();
    private Context app;
    private android.widget.Toast lastToast;
    private String png = "target/start.png";

    // The system's side of the notification listener: its binding and the notifications posted.
    private ServiceController<? extends NotificationListenerService> listener;
    private final List<StatusBarNotification> posted = new ArrayList<>();
    private boolean notificationAccess;

    @Test
    public void start() throws Exception {
        running = this;
        // Written before the Application is created, as an earlier use and the console left them.
        String pkg = StartHost.class.getPackage().getName();
        String prefs = System.getProperty("start.prefs", "");
        String forecast = System.getProperty("start.weather", "");
        if (!forecast.isEmpty()) prefs += (prefs.isEmpty() ? "" : ",") + startWeatherServer(forecast);
        if (Boolean.getBoolean("start.backend")) prefs += (prefs.isEmpty() ? "" : ",") + startBackend();
        writePreferences(pkg, pkg + "_preferences", prefs);
        SystemGeocoder.setPlaces(System.getProperty("start.places", ""));
        writePreferences(pkg, REMOTE_CONFIG_STORE, remoteAsStrings(System.getProperty("start.remote", "")));
        ShadowAlarmManager.setAutoSchedule(true);
        // The device's clock shows the time of day, or start.time's; from here on it moves only with the steps.
        String time = System.getProperty("start.time", "");
        SystemClock.setCurrentTimeMillis(time.isEmpty() ? System.currentTimeMillis()
                : java.time.LocalDateTime.parse(time).atZone(java.time.ZoneId.systemDefault()).toInstant().toEpochMilli());
        systemLanguage(System.getProperty("start.locale", ""));
        app = ApplicationProvider.getApplicationContext();
        // As the system's package parser does: the program's process is named after its package.
        app.getApplicationInfo().processName = app.getPackageName();
        System.out.println("start: application " + app.getClass().getName() + " created");
        Robolectric.buildContentProvider(MediaStoreProvider.class).create(android.provider.MediaStore.AUTHORITY);
        String events = System.getProperty("start.events", "");
        if (!events.isEmpty()) Robolectric.buildContentProvider(SystemCalendar.class).create(CalendarContract.AUTHORITY).get().addEvents(events);
        installApps(System.getProperty("start.apps", DEFAULT_APPS));
        defaultHome(System.getProperty("start.home", ""));

        Intent intent = new Intent(System.getProperty("start.action", Intent.ACTION_MAIN));
        String component = System.getProperty("start.component", "");
        if (!component.isEmpty()) {
            intent.setComponent(ComponentName.unflattenFromString(component));
        } else if (System.getProperty("start.action") == null) {
            intent.addCategory(Intent.CATEGORY_HOME);
        }
        putTyped(System.getProperty("start.extras", ""), (key, value) -> {
            if (value instanceof Boolean) intent.putExtra(key, (Boolean) value);
            else if (value instanceof Integer) intent.putExtra(key, (Integer) value);
            else if (value instanceof Long) intent.putExtra(key, (Long) value);
            else intent.putExtra(key, (String) value);
        });
        String pin = System.getProperty("start.pin", "");
        if (!pin.isEmpty()) intent.putExtra(LauncherApps.EXTRA_PIN_ITEM_REQUEST, pinRequest(new PinRequest(pin)));
        intent.setPackage(component.isEmpty() ? app.getPackageName() : null);
        ResolveInfo resolved = app.getPackageManager().resolveActivity(intent, 0);
        if (resolved == null) {
            System.out.println("start: no activity answers " + intent);
            return;
        }
        String name = resolved.activityInfo.name;
        System.out.println("start: " + intent + " resolves to " + name);
        try {
            Class.forName(name);
        } catch (ClassNotFoundException e) {
            System.out.println("start: stopped, missing class " + name);
            return;
        }
        intent.setComponent(new ComponentName(resolved.activityInfo.packageName, name));
        deliver(intent, null, -1);
        settle();
        Activity activity = top() == null ? null : top().activity();
        System.out.println("start: " + name + " resumed=" + (activity != null && !activity.isFinishing()));
        printScreen();

        String steps = System.getProperty("start.steps", "");
        int number = 0;
        for (String step : steps.split(";")) {
            if (step.trim().isEmpty()) continue;
            number++;
            System.out.println("step " + number + ": " + step.trim());
            try {
                step(step.trim());
                settle();
            } catch (StepError e) {
                System.out.println("start: step " + number + " failed: " + e.getMessage());
            } catch (RuntimeException | Error e) {
                // What the program threw on its main thread: on a device it would stop here.
                System.out.println("start: the program crashed at step " + number + ":");
                e.printStackTrace(System.out);
                throw e;
            }
            png = "target/start-" + number + ".png";
            printScreen();
        }
    }

    /**
     * One step of start.steps:
     * tap:WHAT, longtap:WHAT, doubletap:WHAT (WHAT is a visible text or content description, or
     * #name for a view id, and @x,y after it a point of that view); drag:WHAT:WHAT; type:TEXT; clear; enter; swipe:up|down|left|right[:WHAT]; back; home;
     * install:package:Label:ActivityClass; uninstall:package; notify:package:id:Title:Text[:Action[:Choices]];
     * cancel:package:id; shortcut:package:id:Label; widget:package:ProviderClass:Label[:ConfigureClass];
     * result:ok|cancel; play:package:Title; grant:PERMISSION, grant:notifications or grant:accessibility; deny:PERMISSION;
     * wait:SECONDS.
     */
    private void step(String step) throws Exception {
        int colon = step.indexOf(':');
        String verb = colon < 0 ? step : step.substring(0, colon);
        String arg = colon < 0 ? "" : step.substring(colon + 1);
        switch (verb) {
            case "tap": touch(arg, 1, false); break;
            case "doubletap": touch(arg, 2, false); break;
            case "longtap": touch(arg, 1, true); break;
            case "drag": drag(arg.split(":", 2)); break;
            case "type": type(arg); break;
            case "clear": clear(); break;
            case "enter": enter(); break;
            case "swipe": swipe(arg); break;
            case "back": back(); break;
            case "home": home(); break;
            case "install": installApps(arg); break;
            case "uninstall": uninstall(arg); break;
            case "notify": notify(arg.split(":", 6)); break;
            case "play": play(arg.split(":", 2)); break;
            case "shortcut": publishShortcut(arg.split(":", 3)); break;
            case "widget": provideWidget(arg.split(":")); break;
            case "result": answer(arg); break;
            case "cancel": cancel(arg.split(":")); break;
            case "grant": grant(arg); break;
            case "deny": deny(arg); break;
            case "wait": waitFor(Duration.ofMillis((long) (Double.parseDouble(arg) * 1000))); break;
            default: System.out.println("start: unknown step " + step);
        }
    }

    /** A step that cannot be done as written (nothing shows what it names); the run goes on. */
    private static final class StepError extends RuntimeException {
        StepError(String message) {
            super(message);
        }
    }

    // ---- the screen ----

    private Entry top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1);
    }

    /**
     * The top window: a dialog or pop-up window of the top activity when one shows, else its own. The
     * windows of the other activities (recreated after it) and a text field's handles and toolbar
     * (sub-panels) are none.
     */
    private View topWindow() {
        Activity activity = top() == null ? null : top().activity();
        if (activity == null) return null;
        View decor = activity.getWindow().getDecorView();
        List<View> roots = ReflectionHelpers.getField(android.view.WindowManagerGlobal.getInstance(), "mViews");
        List<View> others = new ArrayList<>();
        for (Entry entry : stack) if (entry.activity() != null) others.add(entry.activity().getWindow().getDecorView());
        View result = decor;
        boolean after = false;
        for (View root : new ArrayList<>(roots)) {
            int type = ((android.view.WindowManager.LayoutParams) root.getLayoutParams()).type;
            if (root == decor) after = true;
            else if (after && root.getVisibility() == View.VISIBLE && root.isAttachedToWindow() && !others.contains(root)
                    && type != android.view.WindowManager.LayoutParams.TYPE_APPLICATION_SUB_PANEL
                    && type != android.view.WindowManager.LayoutParams.TYPE_APPLICATION_ABOVE_SUB_PANEL) result = root;
        }
        return result;
    }

    /**
     * The part of a window that the user sees on top: from the last full-window scrim (a view with a
     * background covering the whole window, drawn over what came before it, as a dialog's dimmed
     * background is) to the end of its parent; the whole window when there is none.
     */
    private static View[] shownPart(View root) {
        View[] scrim = {null};
        findScrim(root, root, scrim);
        if (scrim[0] == null) return new View[] {root};
        ViewGroup parent = (ViewGroup) scrim[0].getParent();
        List<View> shown = new ArrayList<>();
        for (int i = parent.indexOfChild(scrim[0]); i < parent.getChildCount(); i++) shown.add(parent.getChildAt(i));
        return shown.toArray(new View[0]);
    }

    private static void findScrim(View root, View view, View[] scrim) {
        if (view.getVisibility() != View.VISIBLE || !(view instanceof ViewGroup)) return;
        ViewGroup group = (ViewGroup) view;
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (i > 0 && child.getVisibility() == View.VISIBLE && child.getBackground() != null
                    && child.getWidth() >= root.getWidth() && child.getHeight() >= root.getHeight() - 1) {
                scrim[0] = child;
            }
            findScrim(root, child, scrim);
        }
    }

    private void printScreen() throws Exception {
        Entry entry = top();
        if (entry == null) {
            System.out.println("start: no activity of the program is open");
        } else if (entry.controller == null) {
            System.out.println("start: another app's activity is on top: " + entry.intent);
        } else {
            View root = topWindow();
            System.out.println("--- screen ---");
            for (View view : shownPart(root)) printText(view, "");
            System.out.println("--- end ---");
            writePng(root, new File(png));
        }
        android.widget.Toast toast = ShadowToast.getLatestToast();
        if (toast != null && toast != lastToast) {
            System.out.println("start: toast " + ShadowToast.getTextOfLatestToast());
            lastToast = toast;
        }
    }

    /** The view showing WHAT (text, content description or #id, with or without @x,y): in the shown part first, then anywhere. */
    private View find(String what) {
        what = what.replaceFirst(AT_POINT + "$", "");
        View root = topWindow();
        if (root == null) throw new StepError("no window of the program is on top");
        for (int pass = 0; pass < 3; pass++) {
            for (View part : shownPart(root)) {
                View found = find(part, what, pass);
                if (found != null) return found;
            }
            View found = find(root, what, pass);
            if (found != null) return found;
        }
        throw new StepError("nothing shows \"" + what + "\"");
    }

    /** pass 0: exact, 1: ignoring case, 2: containing (ignoring case). */
    private View find(View view, String what, int pass) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (what.startsWith("#")) {
            String name = what.substring(1);
            int id = view.getId();
            if (id != View.NO_ID && pass == 0) {
                try {
                    if (view.getResources().getResourceEntryName(id).equals(name)) return view;
                } catch (android.content.res.Resources.NotFoundException ignored) {
                    // an id made at run time
                }
            }
        } else {
            CharSequence text = view instanceof TextView ? ((TextView) view).getText() : null;
            if (matches(text, what, pass) || matches(view.getContentDescription(), what, pass)) return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), what, pass);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** A point of a view named after its WHAT: @x,y, as fractions of its width and height. */
    private static final String AT_POINT = "@([0-9.]+),([0-9.]+)";

    /** Where in its window the view is touched: at the @x,y that WHAT ends with, else in its middle. */
    private static float[] point(View view, String what) {
        java.util.regex.Matcher at = java.util.regex.Pattern.compile(".*" + AT_POINT).matcher(what);
        boolean given = at.matches();
        int[] origin = new int[2];
        view.getLocationInWindow(origin);
        return new float[] {origin[0] + view.getWidth() * (given ? Float.parseFloat(at.group(1)) : 0.5f),
                origin[1] + view.getHeight() * (given ? Float.parseFloat(at.group(2)) : 0.5f)};
    }

    private static boolean matches(CharSequence text, String what, int pass) {
        if (text == null || text.length() == 0) return false;
        String shown = text.toString().trim();
        return pass == 0 ? shown.equals(what) : pass == 1 ? shown.equalsIgnoreCase(what)
                : shown.toLowerCase().contains(what.toLowerCase());
    }

    // ---- the user's part ----

    /** Taps (count times) or long-presses WHAT at its point (see {@link #point}), as a finger on the screen does. */
    private void touch(String what, int count, boolean longPress) {
        View view = find(what);
        Rect visible = new Rect();
        if (!view.getGlobalVisibleRect(visible)) {
            // Off the screen: scrolled into view first, as the user would.
            view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
            settle();
        }
        View root = view.getRootView();
        float[] at = point(view, what);
        float x = at[0], y = at[1];
        for (int i = 0; i < count; i++) {
            long down = SystemClock.uptimeMillis();
            dispatch(root, down, MotionEvent.ACTION_DOWN, x, y);
            idle(longPress ? ViewConfiguration.getLongPressTimeout() + 200 : 50);
            dispatch(root, down, MotionEvent.ACTION_UP, x, y);
            idle(longPress ? 50 : 100);
        }
    }

    /** Holds the view FROM as a long press does, moves it onto the view TO (FROM:TO) and lets go there. */
    private void drag(String[] fields) {
        if (fields.length < 2) throw new StepError("drag: FROM:TO");
        View from = find(fields[0]);
        float[] fromPoint = point(from, fields[0]), toPoint = point(find(fields[1]), fields[1]);
        float x0 = fromPoint[0], y0 = fromPoint[1], x1 = toPoint[0], y1 = toPoint[1];
        View window = from.getRootView();
        long down = SystemClock.uptimeMillis();
        dispatch(window, down, MotionEvent.ACTION_DOWN, x0, y0);
        idle(ViewConfiguration.getLongPressTimeout() + 200);
        for (int i = 1; i <= 20; i++) {
            dispatch(window, down, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 20, y0 + (y1 - y0) * i / 20);
            idle(50);
        }
        dispatch(window, down, MotionEvent.ACTION_UP, x1, y1);
        idle(50);
    }

    /**
     * A fling across the view WHAT, or across the whole window from its edge; up or down across a
     * list's row, a short drag that moves the list by about the row's height.
     */
    private void swipe(String arg) {
        String[] fields = arg.split(":", 2);
        View root = topWindow();
        View view = fields.length > 1 ? find(fields[1]) : root, row = view;
        while (row.getParent() instanceof View && !(row.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) {
            row = (View) row.getParent();
        }
        boolean shortDrag = (fields[0].equals("up") || fields[0].equals("down")) && row.getParent() instanceof View;
        if (shortDrag) view = row;
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float left = at[0], top = at[1], width = view.getWidth(), height = view.getHeight();
        float middleX = left + width / 2, middleY = top + height / 2;
        boolean edge = fields.length == 1;
        float from = edge ? 2 : 0.1f, to = edge ? 0.6f : 0.9f;
        float x0 = middleX, y0 = middleY, x1 = middleX, y1 = middleY;
        switch (fields[0]) {
            case "down": y0 = edge ? top + from : top + height * from; y1 = top + height * to; break;
            case "up": y0 = edge ? top + height - from : top + height * (1 - from); y1 = top + height * (1 - to); break;
            case "right": x0 = edge ? left + from : left + width * from; x1 = left + width * to; break;
            case "left": x0 = edge ? left + width - from : left + width * (1 - from); x1 = left + width * (1 - to); break;
            default: throw new StepError("swipe: up, down, left or right");
        }
        View window = view.getRootView();
        long down = SystemClock.uptimeMillis();
        dispatch(window, down, MotionEvent.ACTION_DOWN, x0, y0);
        for (int i = 1; i <= 6; i++) {
            idle(shortDrag ? 50 : 10);
            dispatch(window, down, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 6, y0 + (y1 - y0) * i / 6);
        }
        idle(shortDrag ? 300 : 10);
        dispatch(window, down, MotionEvent.ACTION_UP, x1, y1);
    }

    private static void dispatch(View root, long downTime, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
        event.setSource(android.view.InputDevice.SOURCE_TOUCHSCREEN);
        root.dispatchTouchEvent(event);
        event.recycle();
    }

    private EditText textField() {
        View root = topWindow();
        View focused = root == null ? null : root.findFocus();
        if (focused instanceof EditText) return (EditText) focused;
        for (View part : shownPart(root)) {
            EditText field = firstField(part);
            if (field != null) return field;
        }
        throw new StepError("no text field shows");
    }

    private static EditText firstField(View view) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof EditText) return (EditText) view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                EditText field = firstField(group.getChildAt(i));
                if (field != null) return field;
            }
        }
        return null;
    }

    /** Types the text into the focused (else the first visible) text field, at its cursor. */
    private void type(String text) {
        EditText field = textField();
        field.requestFocus();
        int start = Math.max(0, Math.min(field.getSelectionStart(), field.getSelectionEnd()));
        int end = Math.max(0, Math.max(field.getSelectionStart(), field.getSelectionEnd()));
        field.getText().replace(start, end, text);
    }

    /** Empties the focused (else the first visible) text field, as selecting all and deleting does. */
    private void clear() {
        EditText field = textField();
        field.requestFocus();
        field.getText().clear();
    }

    /** The field's IME action key. */
    private void enter() {
        EditText field = textField();
        int action = field.getImeOptions() & EditorInfo.IME_MASK_ACTION;
        field.onEditorAction(action == EditorInfo.IME_ACTION_UNSPECIFIED ? EditorInfo.IME_ACTION_DONE : action);
    }

    /** The back key into the top window; with another app's activity on top, that app closes. */
    private void back() {
        Entry entry = top();
        if (entry == null) return;
        if (entry.controller == null) {
            finish(entry, Activity.RESULT_CANCELED, null);
            return;
        }
        View root = topWindow();
        long now = SystemClock.uptimeMillis();
        root.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0));
        idle(50);
        root.dispatchKeyEvent(new KeyEvent(now, SystemClock.uptimeMillis(), KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK, 0));
        // From Android 12 the system does not finish the root activity of a launcher's task on back.
        Activity activity = entry.activity();
        if (stack.size() == 1 && activity.isFinishing() && isLauncherRoot(activity)) {
            shadowOf(activity).resetIsFinishing();
        }
    }

    private boolean isLauncherRoot(Activity activity) {
        for (String category : new String[] {Intent.CATEGORY_HOME, Intent.CATEGORY_LAUNCHER}) {
            Intent main = new Intent(Intent.ACTION_MAIN).addCategory(category).setPackage(app.getPackageName());
            for (ResolveInfo info : app.getPackageManager().queryIntentActivities(main, 0)) {
                if (info.activityInfo.name.equals(activity.getClass().getName())) return true;
            }
        }
        return false;
    }

    /** The HOME intent again, as the system delivers it. */
    private void home() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        intent.setPackage(app.getPackageName());
        ResolveInfo resolved = app.getPackageManager().resolveActivity(intent, 0);
        intent.setPackage(null);
        intent.setComponent(new ComponentName(resolved.activityInfo.packageName, resolved.activityInfo.name));
        deliver(intent, null, -1);
    }

    private void idle(long millis) {
        // Task by task, as the clock reaches each: a frame that keeps asking for the next one runs in its own time.
        ShadowLooper looper = shadowOf(android.os.Looper.getMainLooper());
        long end = SystemClock.uptimeMillis() + millis;
        while (looper.getNextScheduledTaskTime().toMillis() != 0 && looper.getNextScheduledTaskTime().toMillis() <= end) {
            looper.runOneTask();
        }
        if (SystemClock.uptimeMillis() < end) ShadowLooper.idleMainLooper(end - SystemClock.uptimeMillis(), java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    /** The clock moves on in steps, and what falls due (loopers, alarms) runs. */
    private void waitFor(Duration duration) {
        long left = duration.toMillis(), slice = Math.max(1000, left / 60);
        while (left > 0) {
            long step = Math.min(left, slice);
            idle(step);
            // A snoozed notification whose time came is posted again
            for (StatusBarNotification sbn : new ArrayList<>(snoozed.keySet())) {
                if (snoozed.get(sbn) <= ShadowSystem.currentTimeMillis()) {
                    snoozed.remove(sbn);
                    post(sbn.getPackageName(), sbn.getId(), sbn.getNotification());
                }
            }
            runUntilQuiet();
            postOwnNotifications();
            left -= step;
        }
    }

    // ---- the system's part ----

    /**
     * Lets the main looper and the program's threads run until nothing more is due, then does what the
     * system does with what the program asked for meanwhile: activities started and finished, and the
     * notification listener bound or unbound.
     */
    private void settle() {
        for (int round = 0; round < 20; round++) {
            runUntilQuiet();
            // The user looks a moment later: what is animated has come to rest.
            for (int frame = 0; frame < 40; frame++) idle(16);
            runUntilQuiet();
            boolean changed = startRequestedActivities() | finishFinishedActivities() | bindListener() | postOwnNotifications();
            if (!changed) return;
        }
    }

    private static void runUntilQuiet() {
        int quiet = 0;
        for (int i = 0; i < 200 && quiet < 6; i++) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(15);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            quiet = ShadowLooper.shadowMainLooper().isIdle() ? quiet + 1 : 0;
        }
    }

    /** Activities the program started since the last look: its own are started, another app's named. */
    private boolean startRequestedActivities() {
        ShadowInstrumentation instrumentation = Shadow.extract(
                ((android.app.ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation());
        List<Intent> started = ReflectionHelpers.getField(instrumentation, "startedActivities");
        List<ShadowActivity.IntentForResult> forResults = ReflectionHelpers.getField(instrumentation, "startedActivitiesForResults");
        if (started.isEmpty()) return false;
        List<Intent> intents = new ArrayList<>(started);
        List<ShadowActivity.IntentForResult> codes = new ArrayList<>(forResults);
        started.clear();
        forResults.clear();
        Activity requester = top() == null ? null : top().activity();
        for (int i = 0; i < intents.size(); i++) {
            int requestCode = i < codes.size() ? codes.get(i).requestCode : -1;
            deliver(intents.get(i), requester, requestCode);
        }
        return true;
    }

    /** Hands an intent to the activity it resolves to, as the system does. */
    private void deliver(Intent intent, Activity requester, int requestCode) {
        if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) {
            // The system's permission dialog over the requester; grant: or deny: answers it.
            System.out.println("start: the system asks the user for " + java.util.Arrays.toString(
                    intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES")));
            return;
        }
        ResolveInfo resolved = app.getPackageManager().resolveActivity(intent, 0);
        boolean own = resolved != null && resolved.activityInfo.packageName.equals(app.getPackageName());
        if (!own) {
            System.out.println("start: opens " + intent + (resolved == null ? " (no app answers it)" : ""));
            Entry entry = new Entry();
            entry.intent = intent;
            entry.requester = requester;
            entry.requestCode = requestCode;
            pauseTop();
            stack.add(entry);
            return;
        }
        ActivityInfo info = resolved.activityInfo;
        Class<? extends Activity> cls;
        try {
            cls = Class.forName(info.name).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            System.out.println("start: stopped, missing class " + info.name);
            return;
        }
        intent.setComponent(new ComponentName(info.packageName, info.name));
        boolean reuse = info.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK || info.launchMode == ActivityInfo.LAUNCH_SINGLE_INSTANCE
                || (info.launchMode == ActivityInfo.LAUNCH_SINGLE_TOP || (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0)
                && top() != null && top().activity() != null && cls.isInstance(top().activity());
        Entry existing = null;
        for (Entry entry : stack) {
            if (entry.activity() != null && cls == entry.activity().getClass() && !entry.activity().isFinishing()) existing = entry;
        }
        if (reuse && existing != null) {
            // singleTask: what stands above it is cleared, and it gets the new intent.
            while (top() != existing) {
                Entry above = top();
                stack.remove(above);
                destroy(above);
            }
            // A resumed activity is paused for its new intent and resumed after it, as the system does.
            if (existing.resumed) existing.controller.pause();
            existing.controller.newIntent(intent);
            if (existing.resumed) {
                existing.controller.resume();
            } else {
                existing.controller.restart().resume();
                existing.resumed = true;
            }
            return;
        }
        pauseTop();
        Entry entry = new Entry();
        entry.intent = intent;
        entry.requester = requester;
        entry.requestCode = requestCode;
        entry.controller = Robolectric.buildActivity(cls, intent).setup();
        entry.resumed = true;
        stack.add(entry);
        System.out.println("start: started " + info.name);
    }

    private void pauseTop() {
        Entry top = top();
        if (top != null && top.controller != null && top.resumed) {
            top.controller.pause().stop();
            top.resumed = false;
        }
    }

    private void destroy(Entry entry) {
        if (entry.controller == null) return;
        if (entry.resumed) entry.controller.pause().stop();
        entry.resumed = false;
        entry.controller.destroy();
    }

    /** The program's activities that finished go; the one below comes back, with the result if it asked. */
    private boolean finishFinishedActivities() {
        boolean changed = false;
        for (Entry entry : new ArrayList<>(stack)) {
            Activity activity = entry.activity();
            if (activity != null && activity.isFinishing()) {
                ShadowActivity shadow = shadowOf(activity);
                finish(entry, shadow.getResultCode(), shadow.getResultIntent());
                changed = true;
            }
        }
        return changed;
    }

    private void finish(Entry entry, int resultCode, Intent data) {
        boolean wasTop = entry == top();
        stack.remove(entry);
        destroy(entry);
        if (entry.requester != null && entry.requestCode >= 0 && !entry.requester.isDestroyed()) {
            shadowOf(entry.requester).receiveResult(entry.intent, resultCode, data);
        }
        Entry top = top();
        if (wasTop && top != null && top.controller != null && !top.resumed) {
            top.controller.restart().resume();
            top.resumed = true;
        }
    }

    /**
     * The user grants the program's permission: the system answers the pending request. Notification
     * access and the accessibility service are turned on in the system's settings, which bind them.
     */
    private void grant(String permission) throws Exception {
        if (permission.equals("accessibility")) {
            ComponentName component = serviceOf(android.accessibilityservice.AccessibilityService.SERVICE_INTERFACE);
            if (component == null) throw new StepError("the manifest declares no accessibility service");
            Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES, component.flattenToString());
            Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 1);
            ReflectionHelpers.callInstanceMethod(Robolectric.buildService(Class.forName(component.getClassName()).asSubclass(
                    android.app.Service.class), new Intent().setComponent(component)).create().bind().get(), "onServiceConnected");
            System.out.println("start: accessibility service bound");
            return;
        }
        if (permission.equals("notifications")) {
            ComponentName component = listenerComponent();
            if (component == null) throw new StepError("the manifest declares no notification listener");
            notificationAccess = true;
            String enabled = Settings.Secure.getString(app.getContentResolver(), "enabled_notification_listeners");
            Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                    (enabled == null || enabled.isEmpty() ? "" : enabled + ":") + component.flattenToString());
            shadowOf(app.getSystemService(NotificationManager.class)).setNotificationListenerAccessGranted(component, true);
            return;
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission);
        answerPermission(permission);
    }

    /**
     * The user refuses the program's permission: the pending request is answered, and from now on
     * the system asks the program to explain first, as it does after a first refusal.
     */
    private void deny(String permission) {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(permission);
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(permission, true);
        answerPermission(permission);
    }

    /** The top activity's pending request for the permission gets the system's answer. */
    private void answerPermission(String permission) {
        Activity activity = top() == null ? null : top().activity();
        if (activity == null) return;
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        if (request == null || !java.util.Arrays.asList(request.requestedPermissions).contains(permission)) return;
        int[] results = new int[request.requestedPermissions.length];
        for (int i = 0; i < results.length; i++) results[i] = app.checkSelfPermission(request.requestedPermissions[i]);
        ReflectionHelpers.setField(shadow, "lastRequestedPermission", null);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    private ComponentName listenerComponent() {
        return serviceOf(NotificationListenerService.SERVICE_INTERFACE);
    }

    /** The program's service that the manifest declares for the action. */
    private ComponentName serviceOf(String action) {
        Intent intent = new Intent(action).setPackage(app.getPackageName());
        List<ResolveInfo> services = app.getPackageManager().queryIntentServices(intent, PackageManager.GET_META_DATA);
        if (services.isEmpty()) return null;
        ServiceInfo info = services.get(0).serviceInfo;
        return new ComponentName(info.packageName, info.name);
    }

    /**
     * The system binds the notification listener while access is granted and its component is
     * enabled, and unbinds it when either goes or it asks to be unbound.
     */
    private boolean bindListener() {
        ComponentName component = listenerComponent();
        if (component == null) return false;
        boolean enabled = app.getPackageManager().getComponentEnabledSetting(component)
                != PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
        boolean wanted = notificationAccess && enabled;
        if (listener != null) {
            ShadowNotificationListenerService shadow = Shadow.extract(listener.get());
            if (wanted && shadow.getUnbindRequestCount() == 0) return false;
            listener.get().onListenerDisconnected();
            listener.unbind().destroy();
            listener = null;
            System.out.println("start: notification listener unbound");
            return true;
        }
        if (!wanted) return false;
        try {
            Class<? extends NotificationListenerService> cls =
                    Class.forName(component.getClassName()).asSubclass(NotificationListenerService.class);
            listener = Robolectric.buildService(cls, new Intent(NotificationListenerService.SERVICE_INTERFACE)
                    .setComponent(component)).create().bind();
        } catch (ClassNotFoundException e) {
            System.out.println("start: missing class " + component.getClassName());
            return false;
        }
        ShadowNotificationListenerService shadow = Shadow.extract(listener.get());
        for (StatusBarNotification sbn : posted) shadow.addActiveNotification(sbn);
        listener.get().onListenerConnected();
        System.out.println("start: notification listener bound");
        return true;
    }

    /**
     * Another app posts a notification (package:id:Title:Text[:Action[:Choice,Choice...]]) that
     * opens the app; an action opens the app with that action, and choices add a reply action
     * (first) offering them, whose answer comes to the app as the action's intent.
     */
    private void notify(String[] fields) throws Exception {
        Context owner = app.createPackageContext(fields[0], 0);
        Intent open = app.getPackageManager().getLaunchIntentForPackage(fields[0]);
        Notification.Builder builder = new Notification.Builder(owner, "default")
                .setContentTitle(fields.length > 2 ? fields[2] : null)
                .setContentText(fields.length > 3 ? fields[3] : null)
                .setSmallIcon(Icon.createWithBitmap(Bitmap.createBitmap(24, 24, Bitmap.Config.ARGB_8888)));
        if (open != null) builder.setContentIntent(PendingIntent.getActivity(owner, 0, open, PendingIntent.FLAG_IMMUTABLE));
        if (fields.length > 5) {
            Intent reply = new Intent("reply").setPackage(fields[0]).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            builder.addAction(new Notification.Action.Builder(null, "Reply",
                    PendingIntent.getActivity(owner, 1, reply, PendingIntent.FLAG_MUTABLE))
                    .addRemoteInput(new android.app.RemoteInput.Builder("reply").setChoices(fields[5].split(",")).build()).build());
        }
        if (fields.length > 4) {
            Intent action = new Intent(fields[4]).setPackage(fields[0]).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            builder.addAction(new Notification.Action.Builder(null, fields[4],
                    PendingIntent.getActivity(owner, 2, action, PendingIntent.FLAG_IMMUTABLE)).build());
        }
        post(fields[0], Integer.parseInt(fields[1]), builder.build());
    }

    /**
     * Another app plays (package:Title): its media session plays the title, and its media
     * notification (id 1) names the session.
     */
    private void play(String[] fields) throws Exception {
        Context owner = app.createPackageContext(fields[0], 0);
        android.media.session.MediaSession session = new android.media.session.MediaSession(owner, fields[0]);
        PLAYERS.put(session.getSessionToken(), new android.media.MediaMetadata.Builder()
                .putString(android.media.MediaMetadata.METADATA_KEY_TITLE, fields.length > 1 ? fields[1] : fields[0]).build());
        Notification notification = new Notification.Builder(owner, "default")
                .setContentTitle(fields.length > 1 ? fields[1] : null)
                .setSmallIcon(Icon.createWithBitmap(Bitmap.createBitmap(24, 24, Bitmap.Config.ARGB_8888)))
                .setStyle(new Notification.MediaStyle().setMediaSession(session.getSessionToken()))
                .setContentIntent(PendingIntent.getActivity(owner, 0, app.getPackageManager().getLaunchIntentForPackage(fields[0]),
                        PendingIntent.FLAG_IMMUTABLE))
                .build();
        post(fields[0], 1, notification);
    }

    /** What each playing app's session plays, as its controllers read it. */
    private static final java.util.Map<android.media.session.MediaSession.Token, android.media.MediaMetadata> PLAYERS =
            new java.util.HashMap<>();

    /** A media controller as the system answers it: the session's title, playing. */
    @Implements(android.media.session.MediaController.class)
    public static class SystemMediaController extends org.robolectric.shadows.ShadowMediaController {
        @org.robolectric.annotation.RealObject
        private android.media.session.MediaController real;

        @Implementation
        @Override
        protected android.media.MediaMetadata getMetadata() {
            android.media.MediaMetadata set = super.getMetadata();
            return set != null ? set : PLAYERS.get(real.getSessionToken());
        }

        @Implementation
        @Override
        protected android.media.session.PlaybackState getPlaybackState() {
            android.media.session.PlaybackState set = super.getPlaybackState();
            if (set != null || !PLAYERS.containsKey(real.getSessionToken())) return set;
            return new android.media.session.PlaybackState.Builder()
                    .setState(android.media.session.PlaybackState.STATE_PLAYING, 0, 1f).build();
        }
    }

    /** An accessibility service as the system answers it: each global action it performs is printed. */
    @Implements(android.accessibilityservice.AccessibilityService.class)
    public static class SystemAccessibilityService extends org.robolectric.shadows.ShadowAccessibilityService {
        @Implementation
        @Override
        protected boolean performGlobalAction(int action) {
            System.out.println("start: the system performs global action " + action
                    + (action == android.accessibilityservice.AccessibilityService.GLOBAL_ACTION_LOCK_SCREEN ? " (lock screen)" : ""));
            return super.performGlobalAction(action);
        }
    }

    /** The listener as the system answers it: a notification it cancels goes, and it hears so. */
    @Implements(NotificationListenerService.class)
    public static class SystemNotificationListener extends ShadowNotificationListenerService {
        @org.robolectric.annotation.RealObject
        private NotificationListenerService real;

        @Implementation
        @Override
        protected void cancelNotification(String key) {
            super.cancelNotification(key);
            StartHost host = running;
            if (host == null) return;
            for (StatusBarNotification sbn : new ArrayList<>(host.posted)) {
                if (sbn.getKey().equals(key)) {
                    host.removePosted(sbn.getPackageName(), sbn.getId());
                    real.onNotificationRemoved(sbn, real.getCurrentRanking(), NotificationListenerService.REASON_LISTENER_CANCEL);
                }
            }
        }

        /** The system ranks each posted notification: shown, with a dot, at the default importance. */
        @Implementation
        @Override
        protected NotificationListenerService.RankingMap getCurrentRanking() {
            List<NotificationListenerService.Ranking> rankings = new ArrayList<>();
            for (StatusBarNotification sbn : getActiveNotifications(null, 0)) {
                NotificationListenerService.Ranking ranking = new NotificationListenerService.Ranking();
                ReflectionHelpers.setField(ranking, "mKey", sbn.getKey());
                ReflectionHelpers.setField(ranking, "mImportance", NotificationManager.IMPORTANCE_DEFAULT);
                ReflectionHelpers.setField(ranking, "mShowBadge", true);
                rankings.add(ranking);
            }
            return ReflectionHelpers.callConstructor(NotificationListenerService.RankingMap.class, ReflectionHelpers.ClassParameter.from(
                    NotificationListenerService.Ranking[].class, rankings.toArray(new NotificationListenerService.Ranking[0])));
        }

        /** The system holds a snoozed notification back for the time asked, and tells the listener. */
        @Implementation
        protected void snoozeNotification(String key, long durationMs) {
            StartHost host = running;
            if (host == null) return;
            for (StatusBarNotification sbn : new ArrayList<>(host.posted)) {
                if (sbn.getKey().equals(key)) {
                    host.removePosted(sbn.getPackageName(), sbn.getId());
                    host.snoozed.put(sbn, ShadowSystem.currentTimeMillis() + durationMs);
                    System.out.println("start: the system snoozes " + key + " for " + durationMs / 60000 + " min");
                    real.onNotificationRemoved(sbn, real.getCurrentRanking(), NotificationListenerService.REASON_SNOOZED);
                }
            }
        }

        @Implementation
        protected StatusBarNotification[] getSnoozedNotifications() {
            StartHost host = running;
            return host == null ? new StatusBarNotification[0] : host.snoozed.keySet().toArray(new StatusBarNotification[0]);
        }
    }

    // Notifications the listener snoozed, each with the time it comes back
    private final java.util.Map<StatusBarNotification, Long> snoozed = new java.util.LinkedHashMap<>();
    // The program's own notifications as last posted, by id
    private final java.util.Map<Integer, Notification> own = new java.util.HashMap<>();

    /**
     * The program's own notifications reach the listener as another app's do (each new one is
     * printed); one the program cancelled goes.
     */
    private boolean postOwnNotifications() {
        java.util.Map<Integer, Notification> now = new java.util.HashMap<>();
        for (StatusBarNotification sbn : app.getSystemService(NotificationManager.class).getActiveNotifications()) {
            now.put(sbn.getId(), sbn.getNotification());
        }
        boolean changed = false;
        for (java.util.Map.Entry<Integer, Notification> active : now.entrySet()) {
            if (own.get(active.getKey()) == active.getValue()) continue;
            System.out.println("start: the program posts notification " + active.getKey() + ": "
                    + active.getValue().extras.getCharSequence(Notification.EXTRA_TEXT));
            own.put(active.getKey(), active.getValue());
            post(app.getPackageName(), active.getKey(), active.getValue());
            changed = true;
        }
        for (Integer id : new ArrayList<>(own.keySet())) {
            if (!now.containsKey(id)) {
                own.remove(id);
                cancel(new String[]{app.getPackageName(), String.valueOf(id)});
            }
        }
        return changed;
    }

    /** The start now running, whose posted notifications the system's listener side changes. */
    private static StartHost running;

    private void post(String pkg, int id, Notification notification) {
        StatusBarNotification sbn = new StatusBarNotification(pkg, pkg, id, null,
                uidOf(pkg), 0, notification, Process.myUserHandle(), null, System.currentTimeMillis());
        removePosted(pkg, id);
        posted.add(sbn);
        if (listener != null) {
            ShadowNotificationListenerService shadow = Shadow.extract(listener.get());
            shadow.addActiveNotification(sbn);
            listener.get().onNotificationPosted(sbn, listener.get().getCurrentRanking());
        }
    }

    /** Another app publishes a shortcut (package:id:Label), as its dynamic shortcut; LauncherApps lists it. */
    private void publishShortcut(String[] fields) {
        android.content.Context owner = new ContextWrapper(app) {
            @Override public String getPackageName() { return fields[0]; }
        };
        Bitmap icon = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
        icon.eraseColor(Color.rgb(0x0f, 0x9d, 0x58));
        ShortcutInfo shortcut = new ShortcutInfo.Builder(owner, fields[1]).setShortLabel(fields[2])
                .setIntent(new Intent(Intent.ACTION_VIEW).setPackage(fields[0])).setIcon(Icon.createWithBitmap(icon)).build();
        shadowOf(app.getSystemService(LauncherApps.class)).addDynamicShortcut(shortcut);
        System.out.println("start: " + fields[0] + " published shortcut " + fields[1] + " (" + fields[2] + ")");
    }

    /**
     * An installed app provides a widget (package:ProviderClass:Label[:ConfigureClass]), with a
     * configure screen when a class is given; AppWidgetManager lists it.
     */
    private void provideWidget(String[] fields) {
        AppWidgetProviderInfo info = widgetInfo(fields[0], fields[1], fields.length > 2 ? fields[2] : fields[1]);
        info.providerInfo.applicationInfo.uid = Process.myUid();
        info.minWidth = 200;
        info.minHeight = 100;
        if (fields.length > 3) {
            info.configure = new ComponentName(fields[0], fields[3]);
            shadowOf(app.getPackageManager()).addActivityIfNotPresent(info.configure);
        }
        android.appwidget.AppWidgetManager manager = android.appwidget.AppWidgetManager.getInstance(app);
        shadowOf(manager).addInstalledProvider(info);
        shadowOf(manager).addInstalledProvidersForProfile(Process.myUserHandle(), info);
        System.out.println("start: " + fields[0] + " provides widget " + info.providerInfo.nonLocalizedLabel);
    }

    /** The widget provider class of an app, with its label. */
    private static AppWidgetProviderInfo widgetInfo(String pkg, String cls, String label) {
        AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        info.provider = new ComponentName(pkg, cls);
        info.providerInfo = new ActivityInfo();
        info.providerInfo.packageName = pkg;
        info.providerInfo.name = cls;
        info.providerInfo.nonLocalizedLabel = label;
        info.providerInfo.applicationInfo = new ApplicationInfo();
        info.providerInfo.applicationInfo.packageName = pkg;
        return info;
    }

    /**
     * The user answers another app's activity on top (ok or cancel), which closes with that result:
     * the system's widget bind dialog binds the widget when allowed, a configure screen hands the
     * widget's id back, the role dialog gives the program the role asked for (the default home's too).
     */
    private void answer(String arg) {
        Entry entry = top();
        if (entry == null || entry.controller != null) throw new StepError("no other app's activity is on top");
        boolean ok = arg.equals("ok");
        Intent data = new Intent();
        int id = entry.intent.getIntExtra(android.appwidget.AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
        if (id != -1) data.putExtra(android.appwidget.AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        if (ok && android.appwidget.AppWidgetManager.ACTION_APPWIDGET_BIND.equals(entry.intent.getAction())) {
            ComponentName provider = entry.intent.getParcelableExtra(android.appwidget.AppWidgetManager.EXTRA_APPWIDGET_PROVIDER);
            android.appwidget.AppWidgetManager manager = android.appwidget.AppWidgetManager.getInstance(app);
            for (AppWidgetProviderInfo info : manager.getInstalledProviders()) {
                if (info.provider.equals(provider)) shadowOf(manager).addBoundWidget(id, info);
            }
        }
        if (ok && android.app.role.RoleManager.ACTION_REQUEST_ROLE.equals(entry.intent.getAction())) {
            String role = entry.intent.getStringExtra(Intent.EXTRA_ROLE_NAME);
            shadowOf(app.getSystemService(android.app.role.RoleManager.class)).addHeldRole(role);
            // The default home: the program's, no more another app's
            List<ResolveInfo> homes = android.app.role.RoleManager.ROLE_HOME.equals(role) ? app.getPackageManager()
                    .queryIntentActivities(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), 0) : List.of();
            for (ResolveInfo home : homes) {
                ComponentName component = new ComponentName(home.activityInfo.packageName, home.activityInfo.name);
                if (!component.getPackageName().equals(app.getPackageName())) app.getPackageManager().clearPackagePreferredActivities(component.getPackageName());
                else app.getPackageManager().addPreferredActivity(homeFilter(), IntentFilter.MATCH_CATEGORY_EMPTY, null, component);
            }
        }
        finish(entry, ok ? Activity.RESULT_OK : Activity.RESULT_CANCELED, data);
    }

    /** Another app removes its notification (package:id). */
    private void cancel(String[] fields) {
        StatusBarNotification sbn = removePosted(fields[0], Integer.parseInt(fields[1]));
        if (sbn != null && listener != null) {
            listener.get().onNotificationRemoved(sbn, listener.get().getCurrentRanking(),
                    NotificationListenerService.REASON_APP_CANCEL);
        }
    }

    private StatusBarNotification removePosted(String pkg, int id) {
        for (StatusBarNotification sbn : new ArrayList<>(posted)) {
            if (sbn.getPackageName().equals(pkg) && sbn.getId() == id) {
                posted.remove(sbn);
                if (listener != null) {
                    ShadowNotificationListenerService shadow = Shadow.extract(listener.get());
                    List<StatusBarNotification> active = ReflectionHelpers.getField(shadow, "activeNotifications");
                    active.removeIf(notification -> notification.getKey().equals(sbn.getKey()));
                }
                return sbn;
            }
        }
        return null;
    }

    private int uidOf(String pkg) {
        try {
            return app.getPackageManager().getApplicationInfo(pkg, 0).uid;
        } catch (PackageManager.NameNotFoundException e) {
            return Process.myUid();
        }
    }

    /** A pin request as the system hands it to the launcher; the request object is the test's. */
    public static LauncherApps.PinItemRequest pinRequest(PinRequest inner) {
        return new LauncherApps.PinItemRequest(inner, inner.shortcut != null
                ? LauncherApps.PinItemRequest.REQUEST_TYPE_SHORTCUT : LauncherApps.PinItemRequest.REQUEST_TYPE_APPWIDGET);
    }

    /** The system's side of a pin request (spec as start.pin); accepted holds the options once accepted. */
    public static final class PinRequest extends IPinItemRequest.Stub {
        public ShortcutInfo shortcut;
        public AppWidgetProviderInfo widget;
        public boolean valid = true;
        public Bundle accepted;

        public PinRequest(String spec) {
            String[] fields = spec.split(":");
            android.content.Context app = ApplicationProvider.getApplicationContext();
            if (fields[0].equals("shortcut")) {
                Bitmap icon = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
                icon.eraseColor(Color.rgb(0x42, 0x85, 0xf4));
                android.content.Context owner = new ContextWrapper(app) {
                    @Override public String getPackageName() { return fields[1]; }
                };
                shortcut = new ShortcutInfo.Builder(owner, fields[2]).setShortLabel(fields[3])
                        .setIntent(new Intent(Intent.ACTION_VIEW).setPackage(fields[1]))
                        .setIcon(Icon.createWithBitmap(icon)).build();
            } else {
                widget = widgetInfo(fields[1], fields[2], fields.length > 3 ? fields[3] : fields[2]);
            }
        }

        @Override public boolean isValid() { return valid; }
        @Override public boolean accept(Bundle options) {
            accepted = options == null ? new Bundle() : options;
            if (shortcut != null) {
                // The system keeps the pinned shortcut; LauncherApps then lists and starts it.
                android.content.Context app = ApplicationProvider.getApplicationContext();
                shadowOf(app.getSystemService(LauncherApps.class)).addDynamicShortcut(shortcut);
            }
            System.out.println("start: pin request accepted " + accepted);
            return valid;
        }
        @Override public ShortcutInfo getShortcutInfo() { return shortcut; }
        @Override public AppWidgetProviderInfo getAppWidgetProviderInfo() { return widget; }
        @Override public Bundle getExtras() { return null; }
    }

    /** LauncherApps as the system answers it: it starts apps' main activities, details and shortcuts. */
    @Implements(LauncherApps.class)
    public static class SystemLauncherApps extends ShadowLauncherApps {
        @Implementation
        protected void startMainActivity(ComponentName component, android.os.UserHandle user, Rect bounds, Bundle options) {
            start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setComponent(component)
                    .addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED));
        }

        @Implementation
        @Override
        protected void startAppDetailsActivity(ComponentName component, android.os.UserHandle user, Rect bounds, Bundle options) {
            start(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    android.net.Uri.fromParts("package", component.getPackageName(), null)));
        }

        @Implementation
        @Override
        protected void startShortcut(String pkg, String id, Rect bounds, Bundle options, android.os.UserHandle user) {
            List<ShortcutInfo> shortcuts = ReflectionHelpers.getStaticField(ShadowLauncherApps.class, "shortcuts");
            for (ShortcutInfo shortcut : shortcuts) {
                if (shortcut.getPackage().equals(pkg) && shortcut.getId().equals(id) && shortcut.getIntent() != null) {
                    start(new Intent(shortcut.getIntent()));
                    return;
                }
            }
            throw new android.content.ActivityNotFoundException("Shortcut could not be started");
        }

        @Implementation
        @Override
        protected void startShortcut(ShortcutInfo shortcut, Rect bounds, Bundle options) {
            startShortcut(shortcut.getPackage(), shortcut.getId(), bounds, options, shortcut.getUserHandle());
        }

        /** The apps' shortcuts the launcher asks for: by package, ids and activity, whatever their kind. */
        @Implementation
        @Override
        protected List<ShortcutInfo> getShortcuts(LauncherApps.ShortcutQuery query, android.os.UserHandle user) {
            String pkg = ReflectionHelpers.getField(query, "mPackage");
            List<String> ids = ReflectionHelpers.getField(query, "mShortcutIds");
            ComponentName activity = ReflectionHelpers.getField(query, "mActivity");
            List<ShortcutInfo> found = new ArrayList<>();
            for (ShortcutInfo shortcut : ReflectionHelpers.<List<ShortcutInfo>>getStaticField(ShadowLauncherApps.class, "shortcuts")) {
                if ((pkg == null || pkg.equals(shortcut.getPackage())) && (ids == null || ids.contains(shortcut.getId()))
                        && (activity == null || activity.equals(shortcut.getActivity()))) {
                    found.add(shortcut);
                }
            }
            return found;
        }

        private static void start(Intent intent) {
            RuntimeEnvironment.getApplication().startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }

        /** As the system answers: an installed package is enabled while the package manager says so. */
        @Implementation
        @Override
        protected boolean isPackageEnabled(String packageName, android.os.UserHandle user) {
            try {
                return RuntimeEnvironment.getApplication().getPackageManager().getApplicationInfo(packageName, 0).enabled;
            } catch (android.content.pm.PackageManager.NameNotFoundException e) {
                return false;
            }
        }
    }

    /** The phone's language (start.locale, a language tag such as de-DE): its configuration and the default locale. */
    private static void systemLanguage(String tag) {
        if (tag.isEmpty()) return;
        java.util.Locale locale = java.util.Locale.forLanguageTag(tag);
        RuntimeEnvironment.setQualifiers("+" + locale.getLanguage() + (locale.getCountry().isEmpty() ? "" : "-r" + locale.getCountry()));
        java.util.Locale.setDefault(locale);
    }

    /**
     * The device's media store: a picture the program adds is written to target/media under its
     * display name, and the store tells once the program has marked it complete.
     */
    public static final class MediaStoreProvider extends android.content.ContentProvider {
        private final java.util.Map<android.net.Uri, File> files = new java.util.HashMap<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) {
            File file = new File("target/media", values.getAsString(android.provider.MediaStore.MediaColumns.DISPLAY_NAME));
            file.getParentFile().mkdirs();
            android.net.Uri item = android.content.ContentUris.withAppendedId(uri, files.size() + 1);
            files.put(item, file);
            shadowOf(getContext().getContentResolver()).registerOutputStreamSupplier(item, () -> {
                try {
                    return new FileOutputStream(file);
                } catch (java.io.IOException e) {
                    throw new IllegalStateException(e);
                }
            });
            return item;
        }

        @Override
        public int update(android.net.Uri uri, android.content.ContentValues values, String selection, String[] args) {
            File file = files.get(uri);
            if (file == null) return 0;
            if (Boolean.FALSE.equals(values.getAsBoolean(android.provider.MediaStore.MediaColumns.IS_PENDING))) {
                System.out.println("start: the media store keeps " + file + " (" + file.length() + " bytes)");
            }
            return 1;
        }

        @Override
        public android.database.Cursor query(android.net.Uri uri, String[] projection, String selection, String[] args, String order) {
            return null;
        }

        @Override
        public String getType(android.net.Uri uri) {
            return files.containsKey(uri) ? "image/png" : null;
        }

        @Override
        public int delete(android.net.Uri uri, String selection, String[] args) {
            return files.remove(uri) == null ? 0 : 1;
        }
    }

    /** The widget host as the system answers it: a widget's view shows, its configure screen starts for a result. */
    @Implements(android.appwidget.AppWidgetHost.class)
    public static class SystemAppWidgetHost extends org.robolectric.shadows.ShadowAppWidgetHost {
        private static int nextId = 1;

        @Implementation
        @Override
        protected int allocateAppWidgetId() {
            return nextId++;
        }

        /** A widget's view shows its label, as a provider's plain layout would. */
        @Implementation
        @Override
        protected android.appwidget.AppWidgetHostView createView(Context context, int appWidgetId, AppWidgetProviderInfo info) {
            android.appwidget.AppWidgetHostView view = super.createView(context, appWidgetId, info);
            TextView label = new TextView(context);
            label.setText(info.providerInfo.nonLocalizedLabel);
            view.addView(label);
            return view;
        }

        @Implementation
        protected void startAppWidgetConfigureActivityForResult(Activity activity, int appWidgetId, int intentFlags,
                                                                int requestCode, Bundle options) {
            AppWidgetProviderInfo info = android.appwidget.AppWidgetManager.getInstance(activity).getAppWidgetInfo(appWidgetId);
            if (info == null || info.configure == null) throw new android.content.ActivityNotFoundException();
            activity.startActivityForResult(new Intent(android.appwidget.AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                    .setComponent(info.configure).addFlags(intentFlags)
                    .putExtra(android.appwidget.AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId), requestCode);
        }
    }

    /**
     * Installs apps (package:Label:ActivityClass[:ACTION...];...): the package manager and
     * LauncherApps change and tell.
     */
    private static void installApps(String apps) {
        ShadowPackageManager pm = shadowOf(ApplicationProvider.getApplicationContext().getPackageManager());
        for (String app : apps.split(";")) {
            String[] fields = app.split(":");
            if (fields.length < 3) continue;
            PackageInfo info = new PackageInfo();
            info.packageName = fields[0];
            // As the package manager does: a version name, and the time it was installed.
            info.versionName = "1.0";
            info.firstInstallTime = info.lastUpdateTime = System.currentTimeMillis();
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = fields[0];
            info.applicationInfo.nonLocalizedLabel = fields[1];
            info.applicationInfo.flags = ApplicationInfo.FLAG_INSTALLED;
            info.applicationInfo.enabled = true;
            HomeTests.withApk(info);
            pm.installPackage(info);
            ComponentName activity = new ComponentName(fields[0], fields[2]);
            ActivityInfo activityInfo = pm.addActivityIfNotPresent(activity);
            activityInfo.nonLocalizedLabel = fields[1];
            activityInfo.exported = true;
            activityInfo.enabled = true;
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_LAUNCHER);
            pm.addIntentFilterForActivity(activity, filter);
            // Further fields: more intent actions the activity answers (an icon pack's, say).
            for (int i = 3; i < fields.length; i++) {
                pm.addIntentFilterForActivity(activity, new IntentFilter(fields[i]));
            }
            // The same activity as LauncherApps lists it, and the package-added event it sends.
            activityInfo.applicationInfo = info.applicationInfo;
            android.content.Context context = ApplicationProvider.getApplicationContext();
            LauncherApps launcherApps = context.getSystemService(LauncherApps.class);
            shadowOf(launcherApps).addActivity(Process.myUserHandle(), ReflectionHelpers.callConstructor(
                    LauncherActivityInfo.class, ClassParameter.from(android.content.Context.class, context),
                    ClassParameter.from(LauncherActivityInfoInternal.class,
                            new LauncherActivityInfoInternal(activityInfo, null, Process.myUserHandle()))));
            shadowOf(launcherApps).addEnabledPackage(Process.myUserHandle(), fields[0]);
            // The home app in front is the default one, which may read the apps' shortcuts.
            shadowOf(launcherApps).setHasShortcutHostPermission(true);
            shadowOf(launcherApps).notifyPackageAdded(fields[0]);
            System.out.println("start: installed " + fields[0] + " (" + fields[1] + ")");
        }
    }

    /** Another home app (package:Label:ActivityClass) is installed and is the device's default home. */
    private static void defaultHome(String app) throws Exception {
        if (app.isEmpty()) return;
        installApps(app);
        String[] fields = app.split(":");
        ComponentName home = new ComponentName(fields[0], fields[2]);
        android.content.Context context = ApplicationProvider.getApplicationContext();
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(home, homeFilter());
        context.getPackageManager().addPreferredActivity(homeFilter(), IntentFilter.MATCH_CATEGORY_EMPTY, null, home);
        shadowOf(context.getSystemService(android.app.role.RoleManager.class)).addAvailableRole(android.app.role.RoleManager.ROLE_HOME);
    }

    /** What a home activity answers, as the default home's preference names it. */
    private static IntentFilter homeFilter() {
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_HOME);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        return filter;
    }

    /** Removes an app: the package manager and LauncherApps forget it and tell. */
    private void uninstall(String pkg) throws Exception {
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        PackageInfo info = app.getPackageManager().getPackageInfo(pkg, PackageManager.GET_ACTIVITIES);
        if (info.activities != null) {
            for (ActivityInfo activity : info.activities) pm.removeActivity(new ComponentName(pkg, activity.name));
        }
        pm.removePackage(pkg);
        com.google.common.collect.Multimap<?, LauncherActivityInfo> activities =
                ReflectionHelpers.getStaticField(org.robolectric.shadows.ShadowLauncherApps.class, "activityList");
        activities.values().removeIf(listed -> listed.getComponentName().getPackageName().equals(pkg));
        shadowOf(app.getSystemService(LauncherApps.class)).notifyPackageRemoved(pkg);
        System.out.println("start: uninstalled " + pkg);
    }

    // ---- places, calendar and weather ----

    /**
     * Starts the weather server's stand-in on a free port of this machine with the forecast data of
     * the file; gives the setting that points the program at it.
     */
    private static String startWeatherServer(String forecast) throws Exception {
        String url = new weather.WeatherServer(new File(forecast)).start();
        System.out.println("start: weather server at " + url + " with " + forecast);
        return "dralalio.launcher.key.WEATHER_BASE_URL=" + url;
    }

    /** Starts the backend's stand-in on a free port of this machine; gives the setting that points the program at it. */
    private static String startBackend() throws Exception {
        String url = new backend.BackendServer().start();
        System.out.println("start: backend at " + url);
        return "dralalio.launcher.key.BACKEND_BASE_URL=" + url;
    }

    /** The system's Geocoder: it knows the places that start.places names (Name:lat:lon;...). */
    @Implements(Geocoder.class)
    public static class SystemGeocoder {
        private static final List<Address> places = new ArrayList<>();

        public static void setPlaces(String spec) {
            places.clear();
            for (String place : spec.split(";")) {
                String[] fields = place.split(":");
                if (fields.length < 3) continue;
                Address address = new Address(java.util.Locale.getDefault());
                address.setFeatureName(fields[0]);
                address.setLocality(fields[0]);
                address.setLatitude(Double.parseDouble(fields[1]));
                address.setLongitude(Double.parseDouble(fields[2]));
                places.add(address);
            }
        }

        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        /** The places whose name holds the text (ignoring case), at most max. */
        @Implementation
        protected List<Address> getFromLocationName(String name, int max) {
            List<Address> found = new ArrayList<>();
            for (Address place : places) {
                if (found.size() < max && place.getLocality().toLowerCase().contains(name.trim().toLowerCase())) found.add(place);
            }
            return found;
        }

        /** The place at the point (within a tenth of a degree), when one is known there. */
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            List<Address> found = new ArrayList<>();
            for (Address place : places) {
                if (found.size() < max && Math.abs(place.getLatitude() - latitude) <= 0.1
                        && Math.abs(place.getLongitude() - longitude) <= 0.1) found.add(place);
            }
            return found;
        }
    }

    /**
     * The system's calendar provider: its calendars and the instances of their events, answered as
     * the provider does (the caller's selection and order) to an app holding READ_CALENDAR.
     */
    public static class SystemCalendar extends ContentProvider {
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE calendars (_id INTEGER PRIMARY KEY, calendar_displayName TEXT, visible INTEGER DEFAULT 1)");
            db.execSQL("CREATE TABLE instances (_id INTEGER PRIMARY KEY, calendar_id INTEGER, title TEXT, begin INTEGER,"
                    + " end INTEGER, allDay INTEGER DEFAULT 0, visible INTEGER DEFAULT 1)");
            return true;
        }

        /**
         * Events (Calendar:Title:InMinutes:ForMinutes;...) from the device's time on; each calendar
         * gets its id in the order first named (1, 2, ...).
         */
        public SystemCalendar addEvents(String spec) {
            for (String event : spec.split(";")) {
                String[] fields = event.split(":");
                if (fields.length < 4) continue;
                long calendar;
                try (Cursor found = db.rawQuery("SELECT _id FROM calendars WHERE calendar_displayName = ?", new String[] {fields[0]})) {
                    ContentValues values = new ContentValues();
                    values.put("calendar_displayName", fields[0]);
                    calendar = found.moveToFirst() ? found.getLong(0) : db.insert("calendars", null, values);
                }
                long begin = System.currentTimeMillis() + Long.parseLong(fields[2]) * 60_000L;
                ContentValues values = new ContentValues();
                values.put("calendar_id", calendar);
                values.put("title", fields[1]);
                values.put("begin", begin);
                values.put("end", begin + Long.parseLong(fields[3]) * 60_000L);
                db.insert("instances", null, values);
                System.out.println("start: calendar " + fields[0] + " (" + calendar + ") has " + fields[1] + " in " + fields[2] + " minutes");
            }
            return this;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            if (getContext().checkCallingOrSelfPermission(android.Manifest.permission.READ_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
                throw new SecurityException("Permission Denial: requires " + android.Manifest.permission.READ_CALENDAR);
            }
            List<String> path = uri.getPathSegments();
            if (path.size() == 1 && path.get(0).equals("calendars")) {
                return db.query("calendars", projection, selection, args, null, null, sortOrder);
            }
            if (path.size() == 4 && path.get(0).equals("instances") && path.get(1).equals("when")) {
                // The instances within the span (begin, end) of the path
                List<String> all = new ArrayList<>(List.of(path.get(3), path.get(2)));
                if (args != null) all.addAll(List.of(args));
                String where = "begin < ? AND end > ?" + (selection == null || selection.isEmpty() ? "" : " AND (" + selection + ")");
                return db.query("instances", projection, where, all.toArray(new String[0]), null, null, sortOrder);
            }
            throw new IllegalArgumentException("Unknown URI " + uri);
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            throw new UnsupportedOperationException("The calendar is read only here");
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            throw new UnsupportedOperationException("The calendar is read only here");
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            throw new UnsupportedOperationException("The calendar is read only here");
        }
    }

    // ---- preferences and remote values ----

    private interface TypedSink {
        void put(String key, Object value);
    }

    /** key=value,... with true/false, whole numbers (int; long with L or past nine digits) and text. */
    private static void putTyped(String pairs, TypedSink sink) {
        for (String pair : pairs.split(",(?=[A-Za-z0-9_.]+=)")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) continue;
            String key = pair.substring(0, eq), value = pair.substring(eq + 1);
            if (value.equals("true") || value.equals("false")) sink.put(key, Boolean.parseBoolean(value));
            else if (value.matches("-?\\d{1,9}")) sink.put(key, Integer.parseInt(value));
            else if (value.matches("-?\\d+L?")) sink.put(key, Long.parseLong(value.replace("L", "")));
            else sink.put(key, value);
        }
    }

    /** The remote values all as text, as the configuration keeps them. */
    private static String remoteAsStrings(String pairs) {
        StringBuilder out = new StringBuilder();
        for (String pair : pairs.split(",(?=[A-Za-z0-9_.]+=)")) {
            if (pair.indexOf('=') > 0) out.append(out.length() == 0 ? "" : ",").append(pair.replaceFirst("=", "=text:"));
        }
        return out.toString();
    }

    /**
     * Writes a shared preferences file of the program's data folder before the Application is
     * created, in the format the framework reads.
     */
    private static void writePreferences(String pkg, String name, String pairs) throws Exception {
        if (pairs.isEmpty()) return;
        File dir = RuntimeEnvironment.getTempDirectory().createIfNotExists(pkg + "-dataDir").resolve("shared_prefs").toFile();
        dir.mkdirs();
        StringBuilder xml = new StringBuilder("<?xml version='1.0' encoding='utf-8' standalone='yes' ?>\n<map>\n");
        putTyped(pairs, (key, value) -> {
            String escapedKey = escape(key);
            if (value instanceof String && ((String) value).startsWith("text:")) value = ((String) value).substring(5);
            if (value instanceof Boolean) xml.append("    <boolean name=\"").append(escapedKey).append("\" value=\"").append(value).append("\" />\n");
            else if (value instanceof Integer) xml.append("    <int name=\"").append(escapedKey).append("\" value=\"").append(value).append("\" />\n");
            else if (value instanceof Long) xml.append("    <long name=\"").append(escapedKey).append("\" value=\"").append(value).append("\" />\n");
            else xml.append("    <string name=\"").append(escapedKey).append("\">").append(escape((String) value)).append("</string>\n");
        });
        xml.append("</map>\n");
        try (Writer out = Files.newBufferedWriter(new File(dir, name + ".xml").toPath(), StandardCharsets.UTF_8)) {
            out.write(xml.toString());
        }
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // ---- output ----

    private static void printText(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            String state = view instanceof CompoundButton ? (((CompoundButton) view).isChecked() ? " [on]" : " [off]") : "";
            CharSequence hint = ((TextView) view).getHint();
            if (text != null && text.length() > 0) System.out.println(indent + text + state);
            else if (!state.isEmpty()) System.out.println(indent + "(switch)" + state);
            else if (view instanceof EditText && hint != null) System.out.println(indent + "(" + hint + ")");
        } else if (view.getContentDescription() != null) {
            System.out.println(indent + "[" + view.getContentDescription() + "]");
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) printText(group.getChildAt(i), indent);
        }
    }

    private static void writePng(View root, File file) throws Exception {
        int width = root.getWidth() > 0 ? root.getWidth() : 320, height = root.getHeight() > 0 ? root.getHeight() : 470;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("start: wrote " + file);
    }
}
