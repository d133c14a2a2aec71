package app.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * What the home list shows beside its rows: the scrollbar sections of the managed tree item
 * (the card's default sections, or the current item's own), and the items stored while the list
 * was being built, which are handed on to the list's callback.
 */
public final class ItemInfoCache {
    public final ScrollbarHost owner;
    public final SectionList sectionAdapter = new SectionList();
    public List<SectionModel.Section> defaultSections = Collections.emptyList();
    public boolean defaultSectionsShown;
    public TreeItem currentItem;
    public final List<Object> storedItems = new CopyOnWriteArrayList<>();
    /**
     * The list the home rows are shown in; the scrollbar moves it.
     */
    public final ItemCacheHost listHost = new ItemCacheHost(this);
    /**
     * A scroll is waiting to run on listHost.
     */
    public boolean hasCallback;
    /**
     * The managed tree item whose children start the scrollbar's sections.
     */
    public TreeItem rootNode;

    public ItemInfoCache(ScrollbarHost owner) {
        this.owner = owner;
    }

    /**
     * Moves the list to the section before its rows: its top.
     */
    public void scrollToSection() {
        listHost.scrollToTop();
    }

    /**
     * Forgets the items stored so far; a tree item clears them before it rebuilds its rows.
     */
    public void clear() {
        storedItems.clear();
    }

    /**
     * Keeps the item and hands it to the callback, which adds it to the list it serves.
     */
    public void store(Object item, Callback callback) {
        storedItems.add(item);
        if (callback != null) {
            callback.onItemStored(item);
        }
    }

    public interface Callback {
        void onItemStored(Object item);
    }

    /**
     * The sections the scrollbar shows; listeners hear each new list.
     */
    public static final class SectionList {
        public volatile List<SectionModel.Section> sections = Collections.emptyList();
        public final List<Listener> listeners = new CopyOnWriteArrayList<>();

        public void submit(List<SectionModel.Section> newSections) {
            List<SectionModel.Section> copy = Collections.unmodifiableList(new ArrayList<>(newSections));
            sections = copy;
            for (Listener listener : listeners) {
                listener.onSectionsChanged(copy);
            }
        }

        public interface Listener {
            void onSectionsChanged(List<SectionModel.Section> sections);
        }
    }
}
