package app.core;

import android.view.View;

import dralalio.launcher.R;

/**
 * A notification preview tile that the user pulls open or folds: its expand state is shown on the
 * holder, also on its own when only that state changed.
 */
public abstract class DragTile extends EpoxyModel {
    public final ExpandState expandState = new ExpandState();

    public DragTile(ScrollbarHost host, int viewType, long id) {
        super(host, viewType, id);
    }

    public static final class ExpandState {
        public boolean expanded;

        /**
         * Folded, the content shows one line and the arrow points down; open, all of it and the
         * arrow points up.
         */
        public void applyTo(HomeTileAdapter.NotificationPreviewViewHolder holder) {
            holder.contentText.setMaxLines(expanded ? Integer.MAX_VALUE : 1);
            View arrow = holder.itemView.findViewById(R.id.expand_arrow);
            if (arrow != null) {
                arrow.setRotation(expanded ? 180f : 0f);
            }
        }
    }
}
