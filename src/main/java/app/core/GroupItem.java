package app.core;

/**
 * A row of the home list that stands for one item of the app lists.
 */
public abstract class GroupItem extends EpoxyModel {
    public GroupItem(ScrollbarHost host, int viewType, long id) {
        super(host, viewType, id);
    }

    public abstract ItemBase getInfo();
}
