package app.core;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import kotlin.Lazy;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Reflection;
import kotlinx.coroutines.ExceptionsKt;
import kotlinx.coroutines.CoroutineScope;
import org.koin.core.Koin;
import org.koin.core.component.KoinComponent;
import org.koin.core.context.GlobalContext;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.CoroutineScopeKt;

/**
 * Items compare equal only when they hold the same key instance, so collections treat items with
 * the same key as one.
 */
public abstract class TreeItem
        extends ListItemBase implements KoinComponent, FavoritesLayout.PaddingListener {
    public final ScrollbarHost owner;
    public final HomeTarget key;
    public final TreeItem parent;
    public final Lazy contextLazy;
    public final Lazy manager;
    public final Lazy registry;
    public final Lazy scheduler;
    public final Lazy favoritesLazy;
    public final Lazy pool;
    public final Lazy factory;
    public List<EpoxyModel> children = new ArrayList<>(0);
    public List<SectionModel.Section> extras = CollectionsKt.emptyList();
    public boolean dirty;
    public CoroutineScope itemScope;
    public final boolean removable;

    /**
     * Each service field wraps a producer that resolves its value from the Koin root scope when
     * getValue is called.
     */
    public TreeItem(ScrollbarHost owner, HomeTarget key,
                     int[] itemIds, boolean hasStableIds, TreeItem parent) {
        super(itemIds, hasStableIds);
        this.owner = owner;
        this.key = key;
        this.parent = parent;
        contextLazy = CoroutineLauncher.lazy(3, new ContextProvider(this, null, null));
        manager = CoroutineLauncher.lazy(3, new ManagerProvider(this, null, null));
        registry = CoroutineLauncher.lazy(3, new RegistryProvider(this, null, null));
        scheduler = CoroutineLauncher.lazy(3, new SchedulerProvider(this, null, null));
        favoritesLazy = CoroutineLauncher.lazy(3, new HostProvider(this, null, null));
        pool = CoroutineLauncher.lazy(3, new PoolProvider(this, null, null));
        factory = CoroutineLauncher.lazy(3, new FactoryProvider(this, null, null));
        removable = true;
    }

    /**
     * An item with no item ids and no stable ids under the given parent (a page of its own).
     */
    public TreeItem(ScrollbarHost owner, HomeTarget key, TreeItem parent) {
        this(owner, key, new int[0], false, parent);
    }

    /**
     * Bits 4, 8 and 16 of {@code defaults} replace the item ids with an empty array, the stable-id flag
     * with false and the parent with the owner's root item.
     */
    public TreeItem(ScrollbarHost owner, HomeTarget key,
                     int[] itemIds, boolean hasStableIds, TreeItem parent, int defaults) {
        // With bit 16 set, a null root item on the owner's database helper throws
        // NullPointerException.
        this(owner, key,
                (defaults & 4) != 0 ? new int[0] : itemIds,
                (defaults & 8) != 0 ? false : hasStableIds,
                (defaults & 0x10) != 0 ? Objects.requireNonNull(owner.databaseHelper.rootItem) : parent);
    }

    /**
     * Both constructors set removable to true, so subclasses override this method to report
     * otherwise.
     */
    public boolean isRemovable() {
        return removable;
    }

    public final FavoritesLayout favorites() {
        return (FavoritesLayout) favoritesLazy.getValue();
    }

    public boolean canDrag(View view, float x) {
        return false;
    }

    /**
     * Must run before detach, because it sets itemScope, which detach requires to be non-null.
     */
    public void attach() {
        // Only items whose id set is known to be empty and that have no stable ids stay out of the pool.
        if (itemIds == null || itemIds.length != 0 || hasStableIds) {
            AppRegistry pool = (AppRegistry) this.pool.getValue();
            pool.items.add(this);
        }

        CoroutineScope app = (CoroutineScope) GlobalContext.INSTANCE.get().getScopeRegistry().getRootScope().get(
                Reflection.getOrCreateKotlinClass(CoroutineScope.class), null, null);
        // The item's own scope under the app's, on the main thread: detach ends the item's jobs
        // and leaves the app's running.
        itemScope = kotlinx.coroutines.CoroutineScopeKt.CoroutineScope(app.getCoroutineContext()
                .plus(kotlinx.coroutines.SupervisorKt.SupervisorJob(kotlinx.coroutines.JobKt.getJob(app.getCoroutineContext())))
                .plus(kotlinx.coroutines.Dispatchers.getMain()));
        favorites().listeners.add(this);
    }

    public void detach() {
        CoroutineScope scope = this.itemScope;
        // Throws NullPointerException if attach was never called on this item.
        Objects.requireNonNull(scope);
        // The cancellation message embeds the key after the same prefix that toString uses.
        CoroutineScopeKt.cancel(scope, ExceptionsKt.CancellationException(
                "AQb/wh61duYceEYBbp8[" + key + "] KQL52A+yavEr", null));
        favorites().listeners.remove(this);

        AppRegistry pool = (AppRegistry) this.pool.getValue();
        pool.items.remove(this);
        onDetach();
    }

    /**
     * The item was detached: what it registered itself with lets go of it here.
     */
    public void onDetach() {
    }

    public final ItemManager getManager() {
        return (ItemManager) manager.getValue();
    }

    /**
     * Updates the scheduler, registers this item and syncs its children with the manager.
     */
    public void reload() {
        updateScheduler();

        ItemRegistry registry = (ItemRegistry) this.registry.getValue();
        registry.register(this);
        // Only the page the list shows hands it its rows
        if (getManager().root == this) {
            getManager().sync(children, true);
        }
    }

    public final void updateScheduler() {
        ((ItemInfoCache) this.scheduler.getValue()).clear();
        if (!isManaged()) {
            return;
        }
        ItemInfoCache scheduler = (ItemInfoCache) this.scheduler.getValue();
        // The managed item is the one the home list shows and whose children the scrollbar marks.
        scheduler.rootNode = this;
        scheduler.listHost.node = this;
        if (this instanceof AtAGlanceCard) {
            // Default sections are submitted once, until a non-card item resets the flag.
            if (!scheduler.defaultSectionsShown) {
                scheduler.sectionAdapter.submit(scheduler.defaultSections);
                scheduler.defaultSectionsShown = true;
            }
        } else {
            scheduler.currentItem = this;
            // Resetting the flag makes the next managed AtAGlanceCard submit the default sections
            // again.
            scheduler.defaultSectionsShown = false;
            scheduler.sectionAdapter.submit(extras);
        }
    }

    public final Context getContext() {
        return (Context) contextLazy.getValue();
    }

    public boolean canMoveTo(int x, int y) {
        return false;
    }

    /**
     * Throws NullPointerException when the manager has no root.
     */
    public final boolean isManaged() {
        ItemManager manager = getManager();
        TreeItem root = manager.root;
        Objects.requireNonNull(root);
        return Intrinsics.areEqual(root, this);
    }

    /**
     * Replaces group children whose info matches one of the given batch keys or item ids.
     *
     * @param batches batch keys of items to update
     * @param ids     ids of items to update
     */
    public final void updateChildren(List<BatchKey> batches, List<ItemInfoId> ids) {
        boolean managed = isManaged();
        int index = 0;
        // This is the last valid index. On an empty list it is -1, and the loop is skipped.
        int lastIndex = children.size() - 1;
        if (lastIndex >= 0) {
            do {
                EpoxyModel model = children.get(index);
                if (model instanceof GroupItem) {
                    ItemBase info = ((GroupItem) model).getInfo();
                    if (batches.contains(info.batchKey) || ids.contains(info.itemId)) {
                        NotificationDotsController factory =
                                (NotificationDotsController) this.factory.getValue();
                        GroupItem item = (GroupItem) model;
                        GroupItem wrapped = factory.wrapItem(owner, item);
                        // Replacing in place keeps the list size and every later index unchanged,
                        // so the loop bounds stay valid.
                        children.set(index, wrapped);

                        // Only the manager's root tells the manager to refresh the replaced
                        // position.
                        if (managed) {
                            getManager().invalidateAt(index);
                        }
                    }
                }

                index++;
            } while (index <= lastIndex);
        }
    }

    public boolean canDrop() {
        return false;
    }

    public Drawable getDrawable() {
        return null;
    }

    /**
     * What a tap and a long press on the home button do while this item is shown (its icon is
     * getDrawable); nothing by default.
     */
    public void onButtonClick(View view) {
    }

    public void onButtonLongClick(View view) {
    }

    @Override
    public void onPaddingChanged(FavoritesLayout layout) {
    }

    public void onViewAttached(View view) {
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof TreeItem)) return false;
        TreeItem that = (TreeItem) other;
        // Reference comparison: equal keys held as separate instances do not make items equal.
        return this.key == that.key;
    }

    @Override
    public Koin getKoin() {
        return GlobalContext.INSTANCE.get();
    }

    @Override
    public int hashCode() {
        return Objects.hash(key);
    }

    public Popup getOptions() {
        return null;
    }

    @Override
    public void onDiffApplied(BatchGroup group, List<? extends ItemBase> previousList,
                              List<? extends ItemBase> currentList,
                              Collection<? extends ItemBase> newList,
                              Collection<? extends ItemBase> oldList, boolean pinned) {
        onDataSetChanged(group, previousList, currentList, newList, oldList, pinned);
    }

    /**
     * A list this item follows changed: the items before and now, and those that came and went.
     */
    public void onDataSetChanged(BatchGroup group, List<? extends ItemBase> previous,
                                 List<? extends ItemBase> current,
                                 Collection<? extends ItemBase> added,
                                 Collection<? extends ItemBase> removed, boolean pinned) {
    }

    /**
     * The app lists were read again: all their items, those that changed and those that are gone.
     */
    public void onItemsUpdated(List<? extends ItemBase> all, List<? extends ItemBase> changed,
                               List<? extends ItemBase> removed) {
    }

    /**
     * The title the screen shows over the item's page; null for a page without one.
     */
    public SectionTitle getHeaderInfo() {
        return null;
    }

    /**
     * Shows the page's title again, after what it counts changed.
     */
    public void refreshHeader() {
        getManager().onHeaderChanged(this);
    }

    /**
     * The page's done button was tapped.
     */
    public void onViewClicked(View view) {
    }

    /**
     * Closes the item's page: the list shows the page it was opened from again.
     */
    public void dismiss() {
        getManager().close(this);
    }

    /**
     * Moves the row at from to to, while the user drags it; false when the rows may not swap.
     */
    public boolean moveItem(int from, int to) {
        return false;
    }

    /**
     * Without a parent, the result falls back to the manager's isRoot check.
     */
    public boolean isAttachedToParent() {
        if (parent != null)
            return getManager().isDescendantOf(parent);
        else
            return getManager().isRoot();
    }

    @Override
    public String toString() {
        // Uses the same prefix as the cancellation message in detach, so both identify the item by
        // its key.
        return new StringBuilder("AQb/wh61duYceEYBbp8[").append(key).append(']').toString();
    }

    public void clearDirty() {
        dirty = false;
    }

    // The collector layer: a collecting item (ChannelCollector) builds its children in a job on
    // its scope and publishes them with finishCollection; a plain item has them already.

    /**
     * Starts the item's scope, unless it runs already.
     */
    public void startIfNeeded() {
        if (itemScope == null) {
            attach();
        }
    }

    /**
     * Stops building children; a plain item builds none, so nothing is pending any more.
     */
    public void stopCollecting() {
        dirty = false;
    }

    /**
     * Builds the children and publishes them. A plain item has them at once and returns true;
     * collectors build them in a job and return false.
     */
    public boolean launchCollection() {
        finishCollection();
        return true;
    }

    /**
     * Publishes the built children: the list shows them when this item is the one it shows.
     */
    public void finishCollection() {
        ItemManager manager = getManager();
        if (manager.root == this) {
            updateScheduler();
            manager.sync(children, true);
        }
    }

    /**
     * The manager of the list the item's children are shown in.
     */
    public final ItemManager host() {
        return getManager();
    }

    /**
     * Whether the list shows this item now.
     */
    public final boolean isShown() {
        return getManager().root == this;
    }

    /**
     * The list's manager, which hands the rows to the adapter.
     */
    public final ItemManager adapter() {
        return getManager();
    }

    /**
     * Told when the item's children were loaded while it is shown; by default the list starts
     * again at its top.
     */
    public LoadListener loadListener = item -> item.getManager().scrollTo(0);

    public interface LoadListener {
        void onLoaded(TreeItem item);
    }

    /**
     * The scope the item's jobs run in: its own while attached, the app's otherwise.
     */
    public final CoroutineScope scope() {
        CoroutineScope scope = itemScope;
        if (scope == null) {
            scope = (CoroutineScope) GlobalContext.INSTANCE.get().getScopeRegistry().getRootScope().get(
                    Reflection.getOrCreateKotlinClass(CoroutineScope.class), null, null);
        }
        return scope;
    }

    public void onViewRecycled(View view) {
    }
}
