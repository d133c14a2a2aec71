package app.core;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

import dralalio.launcher.dialog.DialogManager;
import kotlin.jvm.internal.Reflection;
import org.koin.core.context.GlobalContext;

/**
 * The weather on the home screen: whether it is on, where the device is, and the forecast last
 * fetched. The forecast comes from the weather server; until one is fetched it is null.
 */
public final class WeatherSettings {
    public static final String KEY_ENABLED = "dralalio.launcher.key.WEATHER_ENABLED";

    public final AppDependencies config;
    // The forecast last fetched from the weather server
    public volatile Object weatherData;
    public volatile long lastRefreshTime;

    public WeatherSettings(ServiceRegistrar owner) {
        this.config = owner;
    }

    public boolean isEnabled() {
        return config.preferences.getBoolean(KEY_ENABLED, false);
    }

    public Object getWeatherData() {
        return weatherData;
    }

    /**
     * The last location the system knows, or null without location permission or a fix.
     */
    public Location locationOrNull() {
        Context context = config.context;
        if (context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return null;
        }
        try {
            return manager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
        } catch (RuntimeException e) {
            ErrorLogger.log(e, null);
            return null;
        }
    }

    /**
     * Drops the stored forecast so the next look at the weather fetches it again.
     */
    public void refresh() {
        weatherData = null;
        lastRefreshTime = System.currentTimeMillis();
    }

    public void refreshWeather() {
        refresh();
    }

    /**
     * Where the weather's dialogs are shown (DialogAction): the app's one dialog manager, the
     * same single the container was given.
     */
    public final Scope scope = new Scope((DialogManager) GlobalContext.INSTANCE.get().getScopeRegistry().getRootScope()
            .get(Reflection.getOrCreateKotlinClass(DialogManager.class), null, null));

    public static final class Scope {
        public final DialogManager scrimView;

        public Scope(DialogManager scrimView) {
            this.scrimView = scrimView;
        }
    }
}
