package app.core;

import kotlin.Unit;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function2;

/**
 * The hybrid font dialog's toggle: stores the chosen state. The dialog's close callback applies it.
 */
public final class HybridFontToggleListener extends Lambda implements Function2 {
    public final TileStyleHolder settings;

    public HybridFontToggleListener(TileStyleHolder settings) {
        super(2);
        this.settings = settings;
    }

    @Override
    public Object invoke(Object dialogSheet, Object checked) {
        SimpleDialogSheet sheet = (SimpleDialogSheet) dialogSheet;
        settings.setEnabled(((Boolean) checked).booleanValue());
        return Unit.INSTANCE;
    }
}
