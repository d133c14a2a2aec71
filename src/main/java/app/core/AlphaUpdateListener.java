package app.core;

import android.animation.ValueAnimator;

/**
 * Fades the end icon of a text field in step with the animator.
 */
public class AlphaUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final com.google.android.material.textfield.EndIconHolder iconHolder;

    public AlphaUpdateListener(com.google.android.material.textfield.EndIconHolder iconHolder) {
        this.iconHolder = iconHolder;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        // Expects an animator built with float values; any other value type throws
        // ClassCastException.
        this.iconHolder.endIconView.setAlpha(((Float) valueAnimator.getAnimatedValue()).floatValue());
    }
}
