package app.core;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * One list of items of a given type for one user.
 */
public final class BatchGroup {
    public final int type;
    public final int userIndex;
    // The group's items, in the order they are shown
    public final List<ItemBase> items = new CopyOnWriteArrayList<>();

    public BatchGroup(int type, int userIndex) {
        this.type = type;
        this.userIndex = userIndex;
    }
}
