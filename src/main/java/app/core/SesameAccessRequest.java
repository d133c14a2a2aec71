package app.core;

import android.os.Handler;
import android.os.Looper;

/**
 * Asks for access to the Sesame search integration for the permission dialog. The bridge cannot
 * reach a Sesame app here, so the request settles on the next pass of the main loop: the
 * permission counts as asked, the integration reads its status again and its listeners and the
 * dialog's hear that the answer is in.
 */
public final class SesameAccessRequest implements Runnable {
    public final ScrollbarHost host;
    public final PermissionDialogState state;

    public SesameAccessRequest(ScrollbarHost host, PermissionDialogState state) {
        this.host = host;
        this.state = state;
        new Handler(Looper.getMainLooper()).post(this);
    }

    @Override
    public void run() {
        host.getPrefs().edit().putBoolean("dralalio.launcher.key.SESAME_PERMISSION_SEEN", true).apply();
        SearchIntegration integration = SearchServicesKt.getSearchIntegration(host);
        integration.updateState();
        integration.notifyListeners();
        state.sesameEnabledBroadcast.set(Boolean.TRUE);
    }
}
