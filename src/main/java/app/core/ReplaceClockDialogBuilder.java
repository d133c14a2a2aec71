package app.core;

import dralalio.launcher.R;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

/**
 * The "replace clock" dialog of the home widget: it turns showing the widget in place of the clock
 * on or off (SWAP_CLOCK_WITH_WIDGET, which the home card follows).
 */
public final class ReplaceClockDialogBuilder implements Function1<ConfirmableAction.Builder, Unit> {
    public final boolean swapped;
    public final AppDependencies dependencies;

    public ReplaceClockDialogBuilder(boolean swapped, AppDependencies dependencies) {
        this.swapped = swapped;
        this.dependencies = dependencies;
    }

    @Override
    public Unit invoke(ConfirmableAction.Builder builder) {
        builder.setTitle(R.string.widget_replace_clock);
        ConfirmableAction.Builder.setMessage$default(builder, R.string.details_replace_clock_message, false, 2);
        builder.setToggleAction(swapped, null, new Toggle());
        return Unit.INSTANCE;
    }

    private final class Toggle implements Function2<SimpleDialogSheet, Boolean, Unit> {
        @Override
        public Unit invoke(SimpleDialogSheet sheet, Boolean enabled) {
            dependencies.preferences.edit()
                    .putBoolean("dralalio.launcher.key.SWAP_CLOCK_WITH_WIDGET", enabled)
                    .apply();
            return Unit.INSTANCE;
        }
    }
}
