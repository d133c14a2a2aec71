package app.core;

/**
 * Migrations that share one target.
 */
public class MigrationSet {
    public MigrationTarget target;

    public static class Migration {
        public MigrationSet owner;
        public int value;
    }
}
