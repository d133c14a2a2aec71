package app.core;

/**
 * Where a migration's value is bound: the index, and a state that must be 0 while it is rebound.
 */
public class MigrationTarget {
    public int state;
    public int index;
}
