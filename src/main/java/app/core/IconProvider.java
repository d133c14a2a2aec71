package app.core;

/**
 * A service the container resolves and holds. No caller in this part of the tree uses a member
 * of it yet.
 */
public final class IconProvider {
    public final ScrollbarHost owner;

    public IconProvider(ScrollbarHost owner) {
        this.owner = owner;
    }
}
