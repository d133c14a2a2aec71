/*
 * Coroutine body, launched by the sheet content factory, that inflates a layout straight into a
 * given view.
 */
package app.core;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

/**
 * Coroutine block that inflates layoutRes into the given content view.
 */
public final class LayoutInflateBlock implements Function2<CoroutineScope, Continuation<? super Unit>, Object> {
    public final View view;
    public final int layoutRes;

    /**
     * The continuation is not kept; the block never suspends.
     */
    public LayoutInflateBlock(View view, int layoutRes, Continuation<? super Unit> continuation) {
        this.view = view;
        this.layoutRes = layoutRes;
    }

    @Override
    public Object invoke(CoroutineScope scope, Continuation<? super Unit> continuation) {
        // The view must be a ViewGroup or the cast throws; attachToRoot true adds the layout's
        // views as its children.
        ViewGroup group = (ViewGroup) view;
        LayoutInflater.from(group.getContext()).inflate(layoutRes, group, true);
        return Unit.INSTANCE;
    }
}
