/*
 * Keeps the host's displayed dialog in step with an observed dialog request. Each non-null
 * DialogModel is shown through the DialogManager while the host's lifecycle is at least STARTED. A
 * null value, or any value that arrives while the host is below STARTED, disposes the current
 * dialog and clears the host's current screen.
 */
package app.core;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.Observer;

import dralalio.launcher.dialog.DialogManager;
import kotlin.jvm.internal.Intrinsics;

public final class DialogVisibilityObserver implements Observer {
    public final HostScope host;
    public final DialogManager dialogManager;

    public DialogVisibilityObserver(HostScope host, DialogManager dialogManager) {
        this.host = host;
        this.dialogManager = dialogManager;
    }

    @Override
    public final void onChanged(Object value) {
        DialogModel request = (DialogModel) value;
        if (request != null) {
            DialogPresenter<?> currentDialog = this.host.getCurrentScreen();
            // STARTED and RESUMED count as active, while CREATED, INITIALIZED and DESTROYED
            // compare lower.
            boolean isActive = this.host.getLifecycle().getCurrentState()
                    .compareTo(Lifecycle.State.STARTED) >= 0;
            if (isActive) {
                if (currentDialog != null) {
                    // areEqual tolerates nulls, and an equal request leaves the shown dialog
                    // untouched, so emitting the same model again does not rebuild it.
                    if (!Intrinsics.areEqual(currentDialog.dialog, request)) {
                        currentDialog.dispose();
                        dialogManager.bindDialog(host, request);
                    }
                } else {
                    dialogManager.bindDialog(host, request);
                }
            } else {
                if (currentDialog != null) {
                    currentDialog.dispose();
                }
                this.host.setCurrentScreen(null);
            }
        } else {
            DialogPresenter<?> currentDialog = this.host.getCurrentScreen();
            if (currentDialog != null) {
                currentDialog.dispose();
            }
            this.host.setCurrentScreen(null);
        }
    }
}
