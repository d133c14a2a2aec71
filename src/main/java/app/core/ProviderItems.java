package app.core;

import java.util.Collection;
import java.util.List;

/**
 * The items a provider's refresh hands to the card: those its section shows now and those it
 * offers now, each once.
 */
public final class ProviderItems {
    private ProviderItems() {
    }

    public static Collection<ItemBase> shownAndCurrent(AtAGlanceCard card, HomeSection section,
                                                       List<? extends ItemBase> current) {
        CompactSet<ItemBase> items = new CompactSet<>();
        for (EpoxyModel child : card.children) {
            if (child instanceof ComponentItem && ((ComponentItem) child).section == section) {
                items.add(((ComponentItem) child).item);
            }
        }
        items.addAll(current);
        return items;
    }
}
