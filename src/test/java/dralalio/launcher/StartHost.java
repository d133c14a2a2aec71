package dralalio.launcher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ContextWrapper;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPinItemRequest;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.LauncherActivityInfoInternal;
import android.content.pm.LauncherApps;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ShortcutInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Icon;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.test.core.app.ApplicationProvider;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * The start command (README): does the host's part under Robolectric and no more. Robolectric
 * creates the Application that the manifest names; this installs the given apps in the package
 * manager, starts the activity that the given intent resolves to, prints the visible text of its
 * window and writes target/start.png. Run by the Maven profile "start", not by the plain tests.
 *
 * System properties: start.action (default: MAIN with category HOME), start.component
 * (package/class), start.extras (key=value,...; true/false and whole numbers typed), start.apps
 * (package:Label:ActivityClass;... as the launcher activities of installed apps), start.pin
 * (shortcut:package:id:Label or widget:package:ProviderClass[:Label]: a pin request, as another app's
 * requestPinShortcut/requestPinAppWidget makes it, in the intent's EXTRA_PIN_ITEM_REQUEST).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class StartHost {

    private static final String DEFAULT_APPS =
            "com.example.mail:Mail:com.example.mail.MainActivity;"
                    + "com.example.maps:Maps:com.example.maps.MapsActivity;"
                    + "com.example.music:Music:com.example.music.PlayerActivity";

    @Test
    public void start() throws Exception {
        android.content.Context app = ApplicationProvider.getApplicationContext();
        System.out.println("start: application " + app.getClass().getName() + " created");
        installApps(System.getProperty("start.apps", DEFAULT_APPS));

        Intent intent = new Intent(System.getProperty("start.action", Intent.ACTION_MAIN));
        String component = System.getProperty("start.component", "");
        if (!component.isEmpty()) {
            intent.setComponent(ComponentName.unflattenFromString(component));
        } else if (System.getProperty("start.action") == null) {
            intent.addCategory(Intent.CATEGORY_HOME);
        }
        for (String pair : System.getProperty("start.extras", "").split(",")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) continue;
            String key = pair.substring(0, eq), value = pair.substring(eq + 1);
            if (value.equals("true") || value.equals("false")) intent.putExtra(key, Boolean.parseBoolean(value));
            else if (value.matches("-?\\d{1,9}")) intent.putExtra(key, Integer.parseInt(value));
            else intent.putExtra(key, value);
        }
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
        Class<? extends Activity> cls;
        try {
            cls = Class.forName(name).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            System.out.println("start: stopped, missing class " + name);
            return;
        }
        intent.setComponent(new ComponentName(app, name));
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
        ShadowLooper.idleMainLooper();
        Activity activity = controller.get();
        System.out.println("start: " + name + " resumed=" + !activity.isFinishing());
        View root = activity.getWindow().getDecorView();
        System.out.println("--- screen ---");
        printText(root, "");
        System.out.println("--- end ---");
        if (ShadowToast.getLatestToast() != null) System.out.println("start: toast " + ShadowToast.getTextOfLatestToast());
        writePng(root, new File(System.getProperty("start.png", "target/start.png")));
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
            String[] p = spec.split(":");
            android.content.Context app = ApplicationProvider.getApplicationContext();
            if (p[0].equals("shortcut")) {
                Bitmap icon = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
                icon.eraseColor(Color.rgb(0x42, 0x85, 0xf4));
                android.content.Context owner = new ContextWrapper(app) {
                    @Override public String getPackageName() { return p[1]; }
                };
                shortcut = new ShortcutInfo.Builder(owner, p[2]).setShortLabel(p[3])
                        .setIntent(new Intent(Intent.ACTION_VIEW).setPackage(p[1]))
                        .setIcon(Icon.createWithBitmap(icon)).build();
            } else {
                widget = new AppWidgetProviderInfo();
                widget.provider = new ComponentName(p[1], p[2]);
                widget.providerInfo = new ActivityInfo();
                widget.providerInfo.packageName = p[1];
                widget.providerInfo.name = p[2];
                widget.providerInfo.nonLocalizedLabel = p.length > 3 ? p[3] : p[2];
                widget.providerInfo.applicationInfo = new ApplicationInfo();
                widget.providerInfo.applicationInfo.packageName = p[1];
            }
        }

        @Override public boolean isValid() { return valid; }
        @Override public boolean accept(Bundle options) {
            accepted = options == null ? new Bundle() : options;
            System.out.println("start: pin request accepted " + accepted);
            return valid;
        }
        @Override public ShortcutInfo getShortcutInfo() { return shortcut; }
        @Override public AppWidgetProviderInfo getAppWidgetProviderInfo() { return widget; }
        @Override public Bundle getExtras() { return null; }
    }

    private static void installApps(String apps) {
        ShadowPackageManager pm = shadowOf(ApplicationProvider.getApplicationContext().getPackageManager());
        for (String app : apps.split(";")) {
            String[] p = app.split(":");
            if (p.length < 3) continue;
            PackageInfo info = new PackageInfo();
            info.packageName = p[0];
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = p[0];
            info.applicationInfo.nonLocalizedLabel = p[1];
            info.applicationInfo.flags = ApplicationInfo.FLAG_INSTALLED;
            info.applicationInfo.enabled = true;
            pm.installPackage(info);
            ComponentName activity = new ComponentName(p[0], p[2]);
            ActivityInfo ai = pm.addActivityIfNotPresent(activity);
            ai.nonLocalizedLabel = p[1];
            ai.exported = true;
            ai.enabled = true;
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_LAUNCHER);
            pm.addIntentFilterForActivity(activity, filter);
            // The same activity as LauncherApps lists it, and the package-added event it sends.
            ai.applicationInfo = info.applicationInfo;
            android.content.Context context = ApplicationProvider.getApplicationContext();
            LauncherApps launcherApps = context.getSystemService(LauncherApps.class);
            shadowOf(launcherApps).addActivity(android.os.Process.myUserHandle(), ReflectionHelpers.callConstructor(
                    LauncherActivityInfo.class, ClassParameter.from(android.content.Context.class, context),
                    ClassParameter.from(LauncherActivityInfoInternal.class,
                            new LauncherActivityInfoInternal(ai, null, android.os.Process.myUserHandle()))));
            shadowOf(launcherApps).notifyPackageAdded(p[0]);
            System.out.println("start: installed " + p[0] + " (" + p[1] + ")");
        }
    }

    private static void printText(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) System.out.println(indent + text);
        } else if (view.getContentDescription() != null) {
            System.out.println(indent + "[" + view.getContentDescription() + "]");
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) printText(group.getChildAt(i), indent);
        }
    }

    private static void writePng(View root, File file) throws Exception {
        int w = root.getWidth() > 0 ? root.getWidth() : 320, h = root.getHeight() > 0 ? root.getHeight() : 470;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("start: wrote " + file);
    }
}
