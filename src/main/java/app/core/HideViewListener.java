package app.core;

import android.view.View;
import android.view.accessibility.AccessibilityEvent;

import androidx.core.view.ViewPropertyAnimatorCompat;
import androidx.core.view.ViewPropertyAnimatorListenerAdapter;

public class HideViewListener extends ViewPropertyAnimatorListenerAdapter {
    public final Holder holder;

    /**
     * The view being faded in and its running animator. appcompat's own holder of these
     * (AppCompatDelegateImpl.mActionModeView and mFadeAnim) is package-private.
     */
    public static class Holder {
        public final View view;
        public ViewPropertyAnimatorCompat animator;

        public Holder(View view) {
            this.view = view;
        }
    }

    public HideViewListener(Holder holder) {
        this.holder = holder;
    }

    @Override
    public void onAnimationEnd(View view) {
        // Restores full opacity after the animation.
        holder.view.setAlpha(1.0F);
        // The animator's listener is dropped before the field is cleared, because afterwards it
        // can no longer be reached.
        holder.animator.setListener(null);
        holder.animator = null;
    }

    @Override
    public void onAnimationStart(View view) {
        holder.view.setVisibility(View.VISIBLE);
        holder.view.sendAccessibilityEvent(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        // getParent() can return a ViewParent that is not a View, such as the root's, so insets
        // are requested only through a View parent.
        if (this.holder.view.getParent() instanceof View) {
            ((View) this.holder.view.getParent()).requestApplyInsets();
        }

    }
}
