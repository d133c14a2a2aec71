package b;

import app.core.PrefsWriter;
import app.core.WeatherSettings;

import java.util.Collection;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

/* The weather units sheet's selection: keeps the chosen units; the forecast known is shown in them (°F derived from °C). */
public final class SelectionCallback extends Lambda implements Function1 {
    public static final String KEY_METRIC_UNITS = "dralalio.launcher.key.WEATHER_METRIC_UNITS";

    public final boolean metric;
    public final WeatherSettings settings;

    public SelectionCallback(boolean metric, WeatherSettings settings) {
        super(1);
        this.metric = metric;
        this.settings = settings;
    }

    @Override
    public Object invoke(Object o) {
        Collection selected = (Collection) o;
        Object choice = CollectionsKt.firstOrNull(selected);
        // No choice, or the one held when the sheet opened, changes nothing.
        if (choice instanceof Boolean && ((Boolean) choice).booleanValue() != this.metric) {
            PrefsWriter.putBoolean(this.settings.dependencies.preferences, KEY_METRIC_UNITS, ((Boolean) choice).booleanValue());
            this.settings.notifyChanged();
        }
        return Unit.INSTANCE;
    }
}
