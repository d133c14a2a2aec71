package app.core;

import android.content.pm.LauncherApps;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

/**
 * Coroutine block run after a shortcut pin request was accepted: the shortcut becomes a home
 * screen item and is stored where the home screen reads its items.
 */
public final class PinAcceptBlock implements Function2<CoroutineScope, Continuation<? super Unit>, Object> {
    public final ShortcutRepository repository;
    public final LauncherApps.PinItemRequest request;
    public final ScrollbarHost host;

    public PinAcceptBlock(ShortcutRepository repository, LauncherApps.PinItemRequest request, ScrollbarHost host,
                          Continuation<? super Unit> continuation) {
        this.repository = repository;
        this.request = request;
        this.host = host;
    }

    @Override
    public Object invoke(CoroutineScope scope, Continuation<? super Unit> continuation) {
        // Already pinned by accept(), so the repository is not asked to request a pin again.
        Object shortcut = repository.createShortcut(request.getShortcutInfo(), false);
        if (shortcut != null) {
            host.itemInfoCache.store(shortcut, host.databaseHelper.callback);
        }
        return Unit.INSTANCE;
    }
}
