package app.core;

import android.widget.TextView;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

/**
 * Coroutine block that fades a dialog's header in, from whatever alpha it has to fully opaque,
 * with the given animation's duration and easing.
 */
public final class HeaderRevealAction implements Function2<CoroutineScope, Continuation<? super Unit>, Object> {
    public final SimpleDialogSheet sheet;
    public final TextView headerView;
    public final AnimationSpec animation;
    public final ScrollbarHost scope;

    public HeaderRevealAction(SimpleDialogSheet sheet, TextView headerView, AnimationSpec animation, ScrollbarHost scope, Continuation<? super Unit> continuation) {
        this.sheet = sheet;
        this.headerView = headerView;
        this.animation = animation;
        this.scope = scope;
    }

    @Override
    public Object invoke(CoroutineScope coroutineScope, Continuation<? super Unit> continuation) {
        headerView.animate()
                .alpha(1.0F)
                .setDuration(animation.duration)
                .setInterpolator(animation.interpolator)
                .start();
        return Unit.INSTANCE;
    }
}
