/*
 * Configures the update dialog builder with the update title, a positive button running
 * PrimaryButtonAction and a cancel button without an action; showUpdateDialog passes the shared
 * INSTANCE to DialogManager.
 */
package app.core;

import dralalio.launcher.R;
import kotlin.Unit;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function1;

public final class UpdateDialogConfigurer extends Lambda implements Function1 {
    public static final UpdateDialogConfigurer INSTANCE = new UpdateDialogConfigurer();

    public UpdateDialogConfigurer() {
        super(1);
    }

    @Override
    public Object invoke(Object o) {
        ConfirmableAction.Builder builder = (ConfirmableAction.Builder) o;
        builder.setTitle(R.string.update_prompt_title);
        ConfirmableAction.Builder.setButtons$default(builder, R.string.update_prompt_positive, 0, 0,
                PrimaryButtonAction.INSTANCE, 6);
        builder.setButtonAction(R.string.button_cancel, null);
        return Unit.INSTANCE;
    }

}
