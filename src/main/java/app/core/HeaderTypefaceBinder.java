/*
 * Callback for a dialog sheet and its inflated root view. It styles the header text with the
 * provider's typeface, hides it, and launches a HeaderRevealAction on the sheet's coroutine scope
 * with the header, the default animation spec and the scrollbar scope.
 */
package app.core;

import android.view.View;
import android.widget.TextView;
import kotlin.jvm.internal.Lambda;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class HeaderTypefaceBinder
extends Lambda implements Function2 {

    public final TileStyleHolder fontProvider;
    public final ScrollbarHost scope;

    public HeaderTypefaceBinder(TileStyleHolder fontProvider, ScrollbarHost scope) {
        super(2);
        this.fontProvider = fontProvider;
        this.scope = scope;
    }

    @Override
    public Object invoke(Object dialog, Object view) {
        SimpleDialogSheet sheet = (SimpleDialogSheet)dialog;
        View root = (View)view;
        TextView headerView = root.findViewById(dralalio.launcher.R.id.header_text_view);
        headerView.setTypeface(fontProvider.getTypeface());
        headerView.setAlpha(0.0F);
        HeaderRevealAction action = new HeaderRevealAction(sheet, headerView, Animations.DEFAULT_SPEC, scope, null);
        // Mask 3 leaves the first two launch parameters at their defaults. The action runs
        // asynchronously, so invoke returns Unit without waiting for it.
        CoroutineLauncher.launch$default(sheet.scope, null, null, action, 3, null);
        return Unit.INSTANCE;
    }

}
