package app.core;

import java.util.List;

/**
 * The home card's music apps: a row in the MUSIC section for each app of the user's media app
 * list.
 */
public final class MediaAppsItem extends ItemProvider {
    public MediaAppsItem(ScrollbarHost installer, AtAGlanceCard card) {
        super(installer, card);
    }

    @Override
    public List<? extends ItemBase> pages() {
        return installer.appRegistry.mediaApps.items;
    }

    @Override
    public ComponentItem getEntryPoint(ItemBase item) {
        int index = installer.appRegistry.mediaApps.items.indexOf(item);
        return index < 0 ? null : new ComponentItem(installer, HomeSection.MUSIC, index, 0, item);
    }
}
