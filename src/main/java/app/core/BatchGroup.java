package app.core;

/**
 * One list of items of a given type for one user.
 */
public final class BatchGroup {
    public final int type;
    public final int userIndex;

    public BatchGroup(int type, int userIndex) {
        this.type = type;
        this.userIndex = userIndex;
    }
}
