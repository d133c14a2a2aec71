package app.core;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import b.SelectionCallback;
import dralalio.launcher.R;
import dralalio.launcher.backend.model.common.DailyWeatherDataPoint;
import dralalio.launcher.dialog.DialogManager;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import kotlin.jvm.internal.Reflection;
import org.koin.core.context.GlobalContext;

/**
 * The weather on the home screen: whether it is on, the place it is for (one the user chose, else
 * where the device is), and the forecast last fetched from the weather server (WeatherClient);
 * until one is fetched it is null. Listeners hear on the main thread when the forecast changed.
 */
public final class WeatherSettings {
    public static final String KEY_ENABLED = "dralalio.launcher.key.WEATHER_ENABLED";
    public static final String KEY_LOCATION_NAME = "dralalio.launcher.key.WEATHER_LOCATION_NAME";
    public static final String KEY_LOCATION_LATITUDE = "dralalio.launcher.key.WEATHER_LOCATION_LATITUDE";
    public static final String KEY_LOCATION_LONGITUDE = "dralalio.launcher.key.WEATHER_LOCATION_LONGITUDE";

    public final AppDependencies dependencies;
    // The forecast last fetched from the weather server: its days (DailyWeatherDataPoint)
    public volatile Object weatherData;
    public volatile long lastRefreshTime;
    public final List<Runnable> listeners = new CopyOnWriteArrayList<>();
    private final WeatherClient client;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public WeatherSettings(ServiceRegistrar owner) {
        this.dependencies = owner;
        this.client = new WeatherClient(dependencies.preferences);
    }

    public boolean isEnabled() {
        return dependencies.preferences.getBoolean(KEY_ENABLED, false);
    }

    public Object getWeatherData() {
        return weatherData;
    }

    /**
     * The last location the system knows, or null without location permission or a fix.
     */
    public Location locationOrNull() {
        Context context = dependencies.context;
        if (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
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
     * The place the forecast is for: the one the user chose, else where the device last was; null
     * when neither is known.
     */
    public GeoPoint location() {
        SharedPreferences preferences = dependencies.preferences;
        if (preferences.contains(KEY_LOCATION_LATITUDE) && preferences.contains(KEY_LOCATION_LONGITUDE)) {
            return new GeoPoint(preferences.getFloat(KEY_LOCATION_LATITUDE, 0f), preferences.getFloat(KEY_LOCATION_LONGITUDE, 0f));
        }
        Location device = locationOrNull();
        return device == null ? null : new GeoPoint((float) device.getLatitude(), (float) device.getLongitude());
    }

    /**
     * Fetches the forecast again in the background; when that fails the one known stays.
     */
    public void refresh() {
        fetch(false);
    }

    /**
     * The user's fetch: as refresh(), and when the weather server cannot be reached the
     * no-network dialog tells so.
     */
    public void refreshWeather() {
        fetch(true);
    }

    // Nothing is fetched while the weather is off or no place is known.
    private void fetch(final boolean tell) {
        lastRefreshTime = System.currentTimeMillis();
        final GeoPoint point = location();
        if (!isEnabled() || point == null) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    weatherData = client.fetch(point);
                    notifyChanged();
                } catch (IOException e) {
                    ErrorLogger.log(e, null);
                    if (tell) {
                        mainHandler.post(() -> DialogManager.show(dependencies.dialogManager, false, false, ShowNoNetworkDialog.INSTANCE, 3));
                    }
                }
            }
        }, "weather").start();
    }

    /** Forgets the chosen place and its forecast: the weather follows the device again. */
    public void clearLocation() {
        dependencies.preferences.edit().remove(KEY_LOCATION_NAME).remove(KEY_LOCATION_LATITUDE).remove(KEY_LOCATION_LONGITUDE).apply();
        weatherData = null;
        lastRefreshTime = 0L;
        notifyChanged();
    }

    /**
     * What home shows of the weather at the time: the chosen place's name and the temperature of
     * the forecast's day for that time, in the chosen units; null while the weather is off or no
     * forecast is known for the day.
     */
    public CharSequence homeText(long time) {
        Object data = weatherData;
        DailyWeatherDataPoint day = data instanceof List ? DailyWeatherDataPoint.dayOf((List<DailyWeatherDataPoint>) data, time) : null;
        if (!isEnabled() || day == null) {
            return null;
        }
        boolean metric = dependencies.preferences.getBoolean(SelectionCallback.KEY_METRIC_UNITS, true);
        String temperature = dependencies.context.getString(metric ? R.string.weather_temperature_celsius : R.string.weather_temperature_fahrenheit,
                Math.round(day.temperatureAt(time, metric)));
        String name = dependencies.preferences.getString(KEY_LOCATION_NAME, null);
        return name == null || name.isEmpty() ? temperature : name + "  " + temperature;
    }

    // The listeners hear on the main thread.
    public void notifyChanged() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Runnable listener : listeners) {
                    listener.run();
                }
            }
        });
    }

    /**
     * Where the weather's dialogs are shown (DialogAction): the app's one dialog manager, the
     * same single the container was given.
     */
    public final Scope scope = new Scope((DialogManager) GlobalContext.INSTANCE.get().getScopeRegistry().getRootScope()
            .get(Reflection.getOrCreateKotlinClass(DialogManager.class), null, null));

    public static final class Scope {
        public final DialogManager dialogManager;

        public Scope(DialogManager dialogManager) {
            this.dialogManager = dialogManager;
        }
    }
}
