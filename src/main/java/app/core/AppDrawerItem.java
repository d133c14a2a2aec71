package app.core;

import java.util.ArrayList;
import java.util.List;

/**
 * The home card's favourites: a row in the FAVORITES section for each favourite app, in the
 * order of the user's list.
 */
public final class AppDrawerItem extends ItemProvider {
    public AppDrawerItem(ScrollbarHost installer, AtAGlanceCard card) {
        super(installer, card);
    }

    @Override
    public List<? extends ItemBase> pages() {
        return installer.appRegistry.favorites.items;
    }

    @Override
    public ComponentItem getEntryPoint(ItemBase item) {
        int index = installer.appRegistry.favorites.items.indexOf(item);
        return index < 0 ? null : new ComponentItem(installer, HomeSection.FAVORITES, index, 0, item);
    }

    /**
     * Shows the favourites again after the list changed: the current ones and those shown
     * before, so that rows of removed favourites go.
     */
    public void update() {
        card.updateItems(ProviderItems.shownAndCurrent(card, HomeSection.FAVORITES, pages()));
    }
}
