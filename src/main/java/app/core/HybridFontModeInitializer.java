/*
 * Kotlin one-argument lambda that fills in a ConfirmableAction.Builder for the hybrid font mode
 * option. It sets the title and summary text, seeds the option from the holder's current enabled
 * state with a toggle listener, attaches a close handler, and returns Unit.
 */
package app.core;

import kotlin.jvm.internal.Lambda;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class HybridFontModeInitializer extends Lambda implements Function1 {
    public final ScrollbarHost host;
    public final TileStyleHolder settings;

    public HybridFontModeInitializer(ScrollbarHost host, TileStyleHolder settings) {
        // Arity 1 matches the single builder argument that invoke casts.
        super(1);
        this.host = host;
        this.settings = settings;
    }

    @Override
    public Object invoke(Object value) {
        ConfirmableAction.Builder builder = (ConfirmableAction.Builder) value;
        builder.setTitle(dralalio.launcher.R.string.font_hybrid_mode);
        ConfirmableAction.Builder.setMessage(builder, dralalio.launcher.R.string.font_hybrid_summary_mode, false, 2);
        builder.configure(host.features, settings.isEnabled(), null, new HybridFontToggleListener(settings));
        builder.setOnDialogClosed(new ItemClickAction(settings, host));
        return Unit.INSTANCE;
    }
}
