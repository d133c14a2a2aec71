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
        onAppsChanged(group, previousList, currentList, newList, oldList, pinned);
    }

    /**
     * The same notice under the name that listeners of the app lists override; added and removed
     * hold the items that came and went.
     */
    public void onAppsChanged(BatchGroup group, List<? extends ItemBase> previousList,
                              List<? extends ItemBase> currentList,
                              Collection<? extends ItemBase> added,
                              Collection<? extends ItemBase> removed, boolean pinned) {
    }
}
