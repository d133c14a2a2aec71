package app.core;

import dralalio.launcher.R;
import dralalio.launcher.dialog.DialogManager;
import kotlin.Unit;

/**
 * The user's choice to take part in the wellbeing research, which shares usage statistics.
 */
public final class AnalyticsOptIn {
    public final ScrollbarHost scope;
    public final DialogManager dialogManager;

    public AnalyticsOptIn(ScrollbarHost scope) {
        this.scope = scope;
        this.dialogManager = scope.dialogManager;
    }

    /**
     * Turning it off takes effect at once; turning it on asks first, and the data is shared only
     * when the user switches it on in that dialog.
     */
    public final void setEnabled(boolean enabled) {
        final UsageSurveyManager usage = scope.usageSurveyManager;
        if (!enabled) {
            usage.setUsageAnalyticsEnabled(false);
            return;
        }
        final boolean current = usage.isUsageAnalyticsEnabled();
        DialogManager.show(scope.dialogManager, true, false, builder -> {
            builder.setTitle(R.string.wellbeing_research_opt_in);
            builder.setToggleAction(current, null, (sheet, on) -> {
                usage.setUsageAnalyticsEnabled(on);
                return Unit.INSTANCE;
            });
            return Unit.INSTANCE;
        }, 0);
    }

    /**
     * Run whenever the user flips the opt-in, before the new state is stored.
     */
    public final java.util.List<Runnable> listeners = new java.util.concurrent.CopyOnWriteArrayList<>();

    public static void notifyChanged(AnalyticsOptIn optIn) {
        for (Runnable listener : optIn.listeners) {
            listener.run();
        }
    }
}
