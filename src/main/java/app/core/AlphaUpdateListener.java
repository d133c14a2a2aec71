package app.core;

import android.animation.ValueAnimator;

/**
 * Fades the field of the given layout in step with the animator.
 */
public class AlphaUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final com.google.android.material.textfield.WcfcMzomrJ3fjfUs8tTx4w inputLayout;

    public AlphaUpdateListener(com.google.android.material.textfield.WcfcMzomrJ3fjfUs8tTx4w textInputLayout) {
        this.inputLayout = textInputLayout;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        // Expects an animator built with float values; any other value type throws
        // ClassCastException.
        float floatValue = ((Float) valueAnimator.getAnimatedValue()).floatValue();
        this.inputLayout.vHQAmQq3ZlTLCjBtC75PTtmAlvF68.setAlpha(floatValue);
    }
}
