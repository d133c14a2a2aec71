package app.core;

import dralalio.launcher.dialog.DialogManager;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;

/**
 * Base for classes that show a dialog model.
 *
 * @param <DM> the dialog model type
 */
public abstract class DialogPresenter<DM extends DialogModel> implements FavoritesLayout.PaddingListener {

    public final DM dialog;
    public final HostScope host;
    public final ScrollbarHost services;
    public final BaseLauncherActivity activity;
    public final CoroutineScope scope;

    public final FavoritesLayout layout;

    /**
     * Registers with the favorites layout here; dispose() must be called to unregister, or the
     * layout keeps this presenter.
     */
    public DialogPresenter(final HostScope host, final DM dialog) {
        this.host = host;
        this.dialog = dialog;
        this.scope = CoroutineScopeKt.MainScope();

        this.services = host.getAppComponent();
        this.activity = host.getHost();

        this.layout = services.favoritesLayout;
        layout.listeners.add(this);
    }

    /**
     * Takes this presenter's dialog off the dialog manager, once the sheet has hidden or a button
     * closed it; dialogs are put up through the manager.
     */
    public final void dismissDialog() {
        DialogManager.tryDismiss(services.dialogManager, dialog, false, null, 4);
    }

    /**
     * Releases any resources for presenting this dialog.
     */
    public void dispose() {
        // Cancelling the scope stops any task still running for this dialog.
        CoroutineScopeKt.cancel(scope, null);
        layout.listeners.remove(this);
    }

    @Override
    public void onPaddingChanged(FavoritesLayout parent) {
    }

}
