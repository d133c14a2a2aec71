/*
 * Carries one flag and two objects whose types depend on the constructor: either a cache client
 * with its contents, or a search integration with a weak reference to its view. onComplete and
 * then cast the fields back to their own constructor's types, so an instance works only in the
 * role its constructor set up, and the flag means something different in each role.
 */
package app.core;

import java.lang.ref.WeakReference;
import java.util.Objects;

import com.google.android.gms.tasks.SuccessContinuation;
import com.google.android.gms.tasks.Task;

import ninja.sesame.lib.bridge.v1.IntegrationOnComplete;

// Serves both as the integration completion callback and as the continuation after a cache write.
public final class CompletionListener implements IntegrationOnComplete, SuccessContinuation {
    public final boolean isError;
    public final Object target;
    public final Object value;

    public CompletionListener(CacheClient target, boolean isError, CacheContents value) {
        this.target = target;
        this.isError = isError;
        this.value = value;
    }

    public CompletionListener(boolean isError, SearchIntegration integration, WeakReference viewReference) {
        this.isError = isError;
        this.target = integration;
        this.value = viewReference;
    }

    /**
     * Acts only when the callback's argument is true. The stored flag then decides whether the two
     * preferences are set first, before the integration recomputes its state, notifies listeners
     * and refreshes the view if it has not been collected.
     */
    @Override
    public void onComplete(boolean isError) {
        boolean enableHomeSearch = this.isError;
        SearchIntegration integration = (SearchIntegration) this.target;
        WeakReference viewReference = (WeakReference) this.value;
        if (isError) {
            if (enableHomeSearch) {
                PrefsWriter.putBoolean(integration.settings.preferences, "dralalio.launcher.key.HOME_SEARCH", true);
                PrefsWriter.putBoolean(integration.settings.preferences, "dralalio.launcher.key.SESAME_PERMISSION_SEEN", true);
            }
            integration.updateState();
            integration.notifyListeners();
            if (viewReference != null) {
                IntegrationView view = (IntegrationView) viewReference.get();
                if (view != null) {
                    view.setStatus(integration.getStatus());
                    view.refresh();
                }
            }
        }
    }

    /**
     * The task's result is ignored. When the stored flag is set, the client's cached task is
     * replaced under the client's lock, and either way the stored contents come back as a
     * completed task.
     */
    @Override
    public Task then(Object result) {
        CacheClient client = (CacheClient) this.target;
        boolean updateCache = this.isError;
        CacheContents contents = (CacheContents) this.value;
        Void unused = (Void) result;
        Objects.requireNonNull(client);
        if (updateCache) {
            synchronized (client) {
                client.cachedResult = com.google.android.gms.tasks.Tasks.forResult(contents);
            }
        }
        return com.google.android.gms.tasks.Tasks.forResult(contents);
    }
}
