package app.core;

/**
 * The lock held while a shared drawable or bitmap resource is read or built, so that two threads
 * do not load the same resource at once.
 */
public final class ResourceLock {
    public static final Object LOCK = new Object();

    private ResourceLock() {
    }
}
