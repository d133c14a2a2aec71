package app.core;

import dralalio.launcher.R;
import kotlin.Unit;

/**
 * Builds the update dialog, reusing the update prompt's title and button text, plus a cancel
 * button with no action.
 */
public final class UpdateDialogConfigurer extends LambdaBase implements BitConsumer {
    public static final UpdateDialogConfigurer INSTANCE = new UpdateDialogConfigurer();

    public UpdateDialogConfigurer() {
        super(1);
    }

    @Override
    public Object invoke(Object o) {
        ConfirmableAction.Builder builder = (ConfirmableAction.Builder) o;
        builder.setTitle(R.string.update_prompt_title);
        ConfirmableAction.Builder.setPrimaryButton$default(builder, R.string.update_prompt_positive, 0, 0,
                PrimaryButtonAction.INSTANCE, 6);
        builder.setButtonAction(R.string.button_cancel, null);
        return Unit.INSTANCE;
    }

}
