package app.core;

/**
 * The presenter of the analytics opt-in dialog: the dialog's state, the scope that waits for its
 * result (the presenter's own), and the step that follows once the user has agreed.
 */
public final class AnalyticsArgs extends DialogPresenter<PermissionDialogState> {
    public final PermissionDialogState state;

    public AnalyticsArgs(HostScope host, PermissionDialogState state) {
        super(host, state);
        this.state = state;
    }

    /**
     * Goes on to the step that follows the opt-in: the dialog closes and the home data may be
     * used again.
     */
    public void proceed() {
        showDialog();
        services.databaseHelper.release();
    }
}
