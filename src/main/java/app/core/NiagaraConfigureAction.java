/*
 * Fills a confirmable dialog builder with the Niagara button configuration title, summary message
 * and an okay button. The dialog manager receives it when the button is tapped while its slot is
 * empty.
 */
package app.core;

import dralalio.launcher.R;
import kotlin.jvm.internal.Lambda;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class NiagaraConfigureAction extends Lambda implements Function1 {
    public static final NiagaraConfigureAction INSTANCE = new NiagaraConfigureAction();

    public NiagaraConfigureAction() {
        super(1);
    }

    @Override
    public Object invoke(Object obj) {
        ConfirmableAction.Builder builder = (ConfirmableAction.Builder) obj;
        builder.setTitle(R.string.niagara_button_configure_title);

        ConfirmableAction.Builder.setMessage$default(builder, R.string.niagara_button_configure_summary, false, 2);

        ConfirmableAction.Builder.setPrimaryButton$default(builder, R.string.button_okay, 0, 0, null, 14);
        return Unit.INSTANCE;
    }
}
