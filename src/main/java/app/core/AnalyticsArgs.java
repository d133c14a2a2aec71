package app.core;

import kotlinx.coroutines.CoroutineScope;

/**
 * What the analytics opt-in button works with: the dialog's state, the scope that waits for its
 * result, and the step that follows once the user has agreed.
 */
public final class AnalyticsArgs {
    public final PermissionDialogState state;
    public final CoroutineScope scope;
    public final Runnable next;

    public AnalyticsArgs(PermissionDialogState state, CoroutineScope scope, Runnable next) {
        this.state = state;
        this.scope = scope;
        this.next = next;
    }

    /**
     * Goes on to the step that follows the opt-in.
     */
    public void proceed() {
        next.run();
    }
}
