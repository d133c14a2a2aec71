package app.core;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Stands in the sheet's rows for a tile's own click listener until the sheet is bound and the
 * tile with the real listener takes its place; clicks before that do nothing.
 */
public final class TileClickHandler implements Function1<View, Unit> {
    public final Object owner;

    public TileClickHandler(Object owner) {
        this.owner = owner;
    }

    @Override
    public Unit invoke(View view) {
        return Unit.INSTANCE;
    }

    /**
     * A click on the holder's tile: handled as the listener's own click on the view.
     */
    public void onItemClick(RecyclerView.ViewHolder holder, View view) {
        invoke(view);
    }
}
