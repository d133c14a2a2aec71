package app.core;

/**
 * An item of the app lists: an app, shortcut or widget of one package and user.
 */
public abstract class ItemBase {
    public final BatchKey batchKey;
    public final ItemInfoId itemId;

    public ItemBase(BatchKey batchKey, ItemInfoId itemId) {
        this.batchKey = batchKey;
        this.itemId = itemId;
    }
}
