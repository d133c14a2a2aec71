/*
 * Fills a dialog builder for the settings onboarding card: a title, a message, a button that runs
 * OpenSettingsAction, and a cancel button.
 */
package app.core;

import dralalio.launcher.R;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

/**
 * The dialog of the settings onboarding card: how to reach the settings, with a button to them.
 */
public final class SettingsDialogs extends Lambda<Unit> implements Function1<ConfirmableAction.Builder, Unit> {
    /**
     * Holds no state, so every caller shares this one instance.
     */
    public static final SettingsDialogs INSTANCE = new SettingsDialogs();

    private SettingsDialogs() {
        // The 1 is the lambda's arity, matching the single builder argument of invoke.
        super(1);
    }

    @Override
    public Unit invoke(ConfirmableAction.Builder builder) {
        builder.setTitle(R.string.settings_onboarding_dialog_title);
        ConfirmableAction.Builder.setMessage(builder, R.string.settings_onboarding_dialog_message, false, 2);
        ConfirmableAction.Builder.setButtons$default(builder, R.string.prompt_open_settings, 0, 0, OpenSettingsAction.INSTANCE, 6);
        // No action is passed for cancel.
        builder.setButtonAction(R.string.button_cancel, null);
        return Unit.INSTANCE;
    }
}
