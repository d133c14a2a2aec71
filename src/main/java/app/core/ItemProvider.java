package app.core;

import java.util.List;

/**
 * A source of the home card's item rows: the items it offers, and the row for an item it shows
 * (null for one it does not).
 */
public abstract class ItemProvider {
    public final ScrollbarHost installer;
    public final AtAGlanceCard card;

    public ItemProvider(ScrollbarHost installer, AtAGlanceCard card) {
        this.installer = installer;
        this.card = card;
    }

    public abstract List<? extends ItemBase> pages();

    public abstract ComponentItem getEntryPoint(ItemBase item);

    public ComponentItem createItem(ItemBase item) {
        return getEntryPoint(item);
    }

    /**
     * Called before the card re-evaluates items that left the app lists.
     */
    public void onItemsRemoved(List<? extends ItemBase> items) {
    }
}
