/*
 * Holds the state of a permission dialog that cannot be dismissed. Construction registers a
 * listener on the host's database helper and clears its allowed flag. If the enabled flag is false
 * it starts an access request, otherwise it marks the answer true at once, and it then shows
 * itself through the dialog manager.
 */
package app.core;

import dralalio.launcher.dialog.DialogManager;

public final class PermissionDialogState extends DialogStateBase {
    public boolean homeSearchEnabled;
    public final ScrollbarHost owner;
    public final boolean sesameEnabled;
    public final ObservableValue<Boolean> sesameEnabledBroadcast;
    // The request's answer, as the opt-in button waits for it
    public final ObservableValue<Boolean> resultFuture;

    public PermissionDialogState(ScrollbarHost scrollbarHost, boolean sesameEnabled) {
        this.owner = scrollbarHost;
        this.sesameEnabled = sesameEnabled;
        this.sesameEnabledBroadcast = new ObservableValue<>(Boolean.valueOf(sesameEnabled));
        // Both fields refer to the same object, so the true value set below is seen through
        // resultFuture as well.
        this.resultFuture = sesameEnabledBroadcast;
        scrollbarHost.databaseHelper.register(new HostListener(scrollbarHost));
        scrollbarHost.databaseHelper.allowed = false;
        if (!sesameEnabled) {
            new SesameAccessRequest(scrollbarHost, this);
        } else {
            this.sesameEnabledBroadcast.set(Boolean.TRUE);
        }
        DialogManager.showDialog(scrollbarHost.dialogManager, this, false, null, 6);
    }

    @Override
    public DialogPresenter<PermissionDialogState> createActionHandle(HostScope hostScope) {
        return new AnalyticsArgs(hostScope, this);
    }

    @Override
    public boolean isDismissable() {
        return false;
    }
}
