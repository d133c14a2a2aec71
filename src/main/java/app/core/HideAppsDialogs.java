package app.core;

import dralalio.launcher.R;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

/**
 * The dialog of the left alphabet onboarding card: where the option is, with a button to the
 * settings.
 */
public final class HideAppsDialogs extends Lambda<Unit> implements Function1<ConfirmableAction.Builder, Unit> {
    public static final HideAppsDialogs INSTANCE = new HideAppsDialogs();

    private HideAppsDialogs() {
        super(1);
    }

    @Override
    public Unit invoke(ConfirmableAction.Builder builder) {
        builder.setTitle(R.string.left_alphabet_dialog_title);
        ConfirmableAction.Builder.setMessage(builder, R.string.left_alphabet_dialog_message, false, 2);
        ConfirmableAction.Builder.setButtons$default(builder, R.string.prompt_open_settings, 0, 0, OpenSettingsAction.INSTANCE, 6);
        builder.setButtonAction(R.string.button_cancel, null);
        return Unit.INSTANCE;
    }
}
