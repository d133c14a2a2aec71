/*
 * Shared one-argument function that fills a ConfirmableAction.Builder for a no-network dialog,
 * setting a weather-location title, the no-network error message and an okay button, then returns
 * Unit.
 */
package app.core;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class ShowNoNetworkDialog extends Lambda implements
        Function1 {

    public static final ShowNoNetworkDialog INSTANCE;

    static {
        INSTANCE = new ShowNoNetworkDialog();
    }

    public ShowNoNetworkDialog() {
        super(1);
    }

    @Override
    public Object invoke(Object o) {
        // The argument must be a ConfirmableAction.Builder, or the cast throws ClassCastException.
        ConfirmableAction.Builder builder = (ConfirmableAction.Builder) o;
        builder.setTitle(dralalio.launcher.R.string.dialog_weather_location_title);
        // The trailing mask selects which arguments take their default values.
        ConfirmableAction.Builder.setMessage(builder, dralalio.launcher.R.string.error_no_network,
                false, 2);
        ConfirmableAction.Builder.setButtons$default(builder, dralalio.launcher.R.string.button_okay, 0, 0, null, 14);
        return Unit.INSTANCE;
    }

}
