package dralalio.launcher.util;

/**
 * Thrown when a database row cannot be created or found.
 */
public final class EntityException extends Exception {
    public EntityException(String message) {
        super(message);
    }
}
