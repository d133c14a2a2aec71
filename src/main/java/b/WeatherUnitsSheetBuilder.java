package b;

import app.core.BottomSheet;
import app.core.WeatherSettings;
import dralalio.launcher.R;
import kotlin.jvm.internal.Lambda;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/* Builds the weather units bottom sheet: a metric and an imperial option, with the current choice marked. */
public final class WeatherUnitsSheetBuilder extends Lambda implements Function1 {
    public final boolean metric;
    public final WeatherSettings settings;

    public WeatherUnitsSheetBuilder(boolean metric, WeatherSettings settings) {
        super(1);
        this.metric = metric;
        this.settings = settings;
    }

    @Override
    public Object invoke(Object o) {
        BottomSheet.Builder builder = (BottomSheet.Builder) o;
        builder.setTitle(R.string.pref_weather_units);
        // Option keys are Boolean.TRUE for metric and Boolean.FALSE for imperial, the same values
        // metric holds.
        BottomSheet.Builder.addRadioButtonDefault(builder, Boolean.TRUE, R.string.weather_unit_metric, null, 0, null, null, null, false, 252, null);
        BottomSheet.Builder.addRadioButtonDefault(builder, Boolean.FALSE, R.string.weather_unit_imperial, null, 0, null, null, null, false, 252, null);
        // Runs after both options are added, marking the one whose key equals metric.
        builder.refreshTiles(this.metric);
        // The callback gets the choice held when the sheet opened.
        BottomSheet.Builder.selectionListenerDefault(builder, false, false, new SelectionCallback(this.metric, this.settings), 3, null);
        return Unit.INSTANCE;
    }
}
