/*
 * Handles a two-argument toggle callback: stores the checked state under the weather-enabled
 * preference and, when it is switched on and no weather data exists yet, asks the owner to
 * refresh.
 */
package app.core;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

public final class WeatherToggleListener extends Lambda implements Function2 {
    public final WeatherSettings owner;

    public WeatherToggleListener(WeatherSettings owner) {
        super(2);
        this.owner = owner;
    }

    @Override
    public Object invoke(Object sheet, Object checked) {
        // The first argument is unused, and checked must be a Boolean.
        boolean isChecked = (Boolean) checked;

        PrefsWriter.putBoolean(this.owner.dependencies.preferences, "dralalio.launcher.key.WEATHER_ENABLED", isChecked);
        if (isChecked) {
            if (this.owner.getWeatherData() == null) {
                this.owner.refreshWeather();
            }
        }
        return Unit.INSTANCE;
    }
}
