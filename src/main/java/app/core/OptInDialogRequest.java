package app.core;

import dralalio.launcher.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

/**
 * The sheet asking to share usage data with the wellbeing research: one switch showing the
 * current choice; turning it on or off goes through the opt-in. A sticky sheet stays open after
 * the choice.
 */
public final class OptInDialogRequest implements Function1<BottomSheet.Builder, Unit> {
    public final boolean sticky;
    public final AnalyticsOptIn optIn;

    public OptInDialogRequest(boolean sticky, AnalyticsOptIn optIn) {
        this.sticky = sticky;
        this.optIn = optIn;
    }

    @Override
    public Unit invoke(BottomSheet.Builder builder) {
        builder.sticky = sticky;
        builder.setTitle(R.string.wellbeing_research_opt_in);
        boolean enabled = optIn.scope.usageSurveyManager.isUsageAnalyticsEnabled();
        Function2<Object, Object, Unit> toggle = (tile, on) -> {
            optIn.scope.usageSurveyManager.setUsageAnalyticsEnabled(Boolean.TRUE.equals(on));
            return Unit.INSTANCE;
        };
        // Title from the string id; no description and no click listener of its own.
        BottomSheet.Builder.addSwitchDefault(builder, null, R.string.wellbeing_research_opt_in, null, 0, null, null, toggle, enabled, 4 | 8 | 16 | 32, null);
        return Unit.INSTANCE;
    }
}
