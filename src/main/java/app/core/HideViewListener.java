package app.core;

import android.view.View;
import android.view.accessibility.AccessibilityEvent;

import java.util.WeakHashMap;

public class HideViewListener extends ViewAnimationAdapter {
    public final Holder holder;

    public HideViewListener(Holder holder) {
        this.holder = holder;
    }

    @Override
    public void onAnimationEnd(View view) {
        // Restores full opacity after the animation.
        holder.view.setAlpha(1.0F);
        // The animator is cancelled before the field is cleared, because afterwards it can no
        // longer be reached.
        holder.animator.cancel(null);
        holder.animator = null;
    }

    @Override
    public void onAnimationStart(View view) {
        holder.view.setVisibility(View.VISIBLE);
        holder.view.sendAccessibilityEvent(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        // getParent() can return a ViewParent that is not a View, such as the root's, so insets
        // are requested only through a View parent.
        if (this.holder.view.getParent() instanceof View) {
            View parent = (View) this.holder.view.getParent();
            // reading the static map initialises its owner class
            WeakHashMap<View, ViewAnimator> animators = ViewSupport.animators;
            parent.requestApplyInsets();
        }

    }
}
