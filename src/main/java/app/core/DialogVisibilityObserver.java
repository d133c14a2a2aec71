package app.core;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;

import dralalio.launcher.dialog.DialogManager;

public final class DialogVisibilityObserver implements MediaTypeProvider {
    public final HostScope host;
    public final DialogManager dialogManager;

    public DialogVisibilityObserver(HostScope host, DialogManager dialogManager) {
        this.host = host;
        this.dialogManager = dialogManager;
    }

    @Override
    public final void onChanged(Object it) {
        DialogRequest request = (DialogRequest) it;
        if (request != null) {
            ViewOwner currentDialog = this.host.getOwner();
            boolean isActive = ((LifecycleRegistry) this.host.getLifecycle()).vHQAmQq3ZlTLCjBtC75PTtmAlvF68
                    .compareTo(Lifecycle.State.STARTED) >= 0;
            if (isActive) {
                if (currentDialog != null) {
                    // A dialog for an equal request is kept; otherwise it is dismissed before the
                    // new one is bound.
                    if (!Equality.areEqual(currentDialog.request, request)) {
                        currentDialog.dismiss();
                        dialogManager.bindDialog(host, request);
                    }
                } else {
                    dialogManager.bindDialog(host, request);
                }
            } else {
                if (currentDialog != null) {
                    currentDialog.dismiss();
                }
                this.host.setOwner(null);
            }
        } else {
            ViewOwner currentDialog = this.host.getOwner();
            if (currentDialog != null) {
                currentDialog.dismiss();
            }
            this.host.setOwner(null);
        }
    }
}
