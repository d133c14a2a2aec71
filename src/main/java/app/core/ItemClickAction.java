/*
 * Two-argument Kotlin function used as a dialog callback. It applies the host given at
 * construction to the presenter given at construction and returns Unit.
 */
package app.core;

import kotlin.Unit;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function2;

public final class ItemClickAction extends Lambda implements Function2 {

    public final TileStyleHolder presenter;
    public final ScrollbarHost host;

    public ItemClickAction(TileStyleHolder presenter, ScrollbarHost host) {
        super(2);
        this.presenter = presenter;
        this.host = host;
    }

    @Override
    public Object invoke(Object dialogSheet, Object dialogResult) {

        // These casts throw ClassCastException for other argument types before the presenter is
        // touched.
        SimpleDialogSheet sheet = (SimpleDialogSheet) dialogSheet;
        DialogResult result = (DialogResult) dialogResult;

        // The only effect is applying host to the presenter.
        presenter.apply(host);
        return Unit.INSTANCE;
    }
}
