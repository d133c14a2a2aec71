package app.core;

import java.util.Set;
import java.util.concurrent.CancellationException;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.ResultKt;
import kotlin.collections.SetsKt;
import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Job;

/**
 * Coroutine, lazy and set helpers of kotlinx.coroutines and the Kotlin stdlib under the names
 * the callers use. A null context or start means the default one, as in Kotlin's launch.
 */
public final class CoroutineIntrinsicsKt {
    private CoroutineIntrinsicsKt() {
    }

    public static Job launch(CoroutineScope scope, CoroutineContext context, CoroutineStart start,
                             Function2 block, int mask, Object unused) {
        return CoroutineLauncher.launch(scope, context, start, block, mask, unused);
    }

    public static Job launch$default(CoroutineScope scope, CoroutineContext context, CoroutineStart start,
                                     Function2 block, int mask, Object unused) {
        return launch(scope, context, start, block, mask, unused);
    }

    public static <T> Lazy<T> lazy(int mode, Function0<? extends T> initializer) {
        return LazyKt.lazy(initializer);
    }

    /** A new scope on the main thread, as Kotlin's MainScope(). */
    public static CoroutineScope newScope() {
        return CoroutineScopeKt.MainScope();
    }

    @SafeVarargs
    public static <T> Set<T> setOf(T... elements) {
        return SetsKt.setOf(elements);
    }

    public static void throwOnFailure(Object result) {
        ResultKt.throwOnFailure(result);
    }

    public static void cancel(CoroutineScope scope, CancellationException cause, int mask) {
        CoroutineScopeKt.cancel(scope, cause);
    }
}
