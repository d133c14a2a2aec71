package app.core;

import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

/**
 * The coroutine block that shows the yearly usage stats: runs UsageStatsHandler.show.
 */
public final class UsageStatsTask extends Lambda implements Function2 {
    public final UsageStatsHandler handler;

    /**
     * completion is the continuation the caller made the block with; the coroutine gets one of its own.
     */
    public UsageStatsTask(UsageStatsHandler handler, Continuation completion) {
        super(2);
        this.handler = handler;
    }

    /**
     * scope is the coroutine's scope, continuation the coroutine itself.
     */
    @Override
    public Object invoke(Object scope, Object continuation) {
        return this.handler.show((Continuation) continuation);
    }
}
