package app.core;

import java.util.Collection;
import java.util.List;

/**
 * Listens to changes of the item lists whose types it names.
 */
public abstract class ListItemBase {
    /**
     * Types of the lists this listener is told about.
     */
    public final int[] itemIds;
    public final boolean hasStableIds;

    public ListItemBase(int[] itemIds, boolean hasStableIds) {
        this.itemIds = itemIds;
        this.hasStableIds = hasStableIds;
    }

    public ListItemBase(int[] itemIds) {
        this(itemIds, false);
    }

    /**
     * Called after a list of one of the named types changed.
     */
    public void onDiffApplied(BatchGroup group, List<? extends ItemBase> previousList,
                              List<? extends ItemBase> currentList,
                              Collection<? extends ItemBase> newList,
                              Collection<? extends ItemBase> oldList, boolean pinned) {
    }
}
