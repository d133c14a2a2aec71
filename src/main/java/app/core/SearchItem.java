package app.core;

import java.util.List;

/**
 * The home card's most used items: a row in the MOST_USED section for each, in the order of the
 * most used list.
 */
public final class SearchItem extends ItemProvider {
    public SearchItem(ScrollbarHost installer, AtAGlanceCard card) {
        super(installer, card);
    }

    @Override
    public List<? extends ItemBase> pages() {
        return installer.itemRepository.mostUsed.items;
    }

    @Override
    public ComponentItem getEntryPoint(ItemBase item) {
        int index = installer.itemRepository.mostUsed.items.indexOf(item);
        return index < 0 ? null : new ComponentItem(installer, HomeSection.MOST_USED, index, 0, item);
    }

    /**
     * Shows the most used items again after the usage or search history changed.
     */
    public void invalidate() {
        card.updateItems(ProviderItems.shownAndCurrent(card, HomeSection.MOST_USED, pages()));
    }
}
