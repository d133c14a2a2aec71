package app.core;

/**
 * A service the container resolves and holds; no caller uses a member of it.
 */
public final class ExtraService {
    public final ScrollbarHost owner;

    public ExtraService(ScrollbarHost owner) {
        this.owner = owner;
    }
}
