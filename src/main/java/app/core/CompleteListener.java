package app.core;

/**
 * Told when the task it listens to was cancelled.
 */
public interface CompleteListener {
    void onComplete();
}
