package app.core;

import android.animation.ValueAnimator;

/**
 * Applies a scrollbar animator's value: 0 slides the section labels in (labelReveal 0 hidden, 1
 * shown), 1 is the press, which lets the track follow the finger (easeFactor) and moves the
 * handle with it.
 */
public final class OnPositionUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final SectionScrollbarController controller;
    public final ValueAnimator animator;
    public final int kind;

    public OnPositionUpdateListener(SectionScrollbarController controller, ValueAnimator animator, int kind) {
        this.controller = controller;
        this.animator = animator;
        this.kind = kind;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        float value = (Float) animator.getAnimatedValue();
        if (kind == 0) {
            controller.labelReveal = value;
        } else {
            controller.easeFactor = value;
            controller.animateHandle(false);
            controller.updateHandlePosition();
        }
        controller.scrollbarView.invalidate();
    }
}
