package app.core;

/**
 * A home list item that sorts into a section: items are ordered by section, then by sort key.
 */
public interface SectionedItem {
    HomeSection getSection();

    int getSortKey();
}
