package app.core;

/**
 * A row of the home list: its view type and id.
 */
public abstract class EpoxyModel {
    public final ScrollbarHost host;
    public final int viewType;
    public final long id;

    public EpoxyModel(ScrollbarHost host, int viewType, long id) {
        this.host = host;
        this.viewType = viewType;
        this.id = id;
    }
}
