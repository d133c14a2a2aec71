package app.core;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Tells the list's adapter when a finger goes down on a tile's touch area (a drag handle or a
 * button), without taking the touch, so the view's own click still works.
 */
public final class TileTouchListener implements View.OnTouchListener {
    public final ScrollbarHost host;
    public final HomeTileAdapter.TileViewHolder holder;

    public TileTouchListener(ScrollbarHost host, HomeTileAdapter.TileViewHolder holder) {
        this.host = host;
        this.holder = holder;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            ViewParent parent = holder.itemView.getParent();
            if (parent instanceof RecyclerView) {
                RecyclerView.Adapter<?> adapter = ((RecyclerView) parent).getAdapter();
                if (adapter instanceof TileModel) {
                    ((TileModel) adapter).onTileTouched(holder);
                }
            }
        }
        return false;
    }
}
