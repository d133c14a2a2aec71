/*
 * Fades a TextView's text colour from a highlight colour back to the colour the view had when the
 * listener was made, once per animation frame. Each ARGB channel is blended on its own and
 * rounded. For example, a red channel going from 255 to 0 at fraction 0.25 gives 255 + (0 − 255) ×
 * 0.25 = 191.25, which rounds to 191.
 */
package app.core;

import android.animation.ValueAnimator;
import android.graphics.Color;
import android.widget.TextView;

/**
 * Steps the usage counter's colour with the animation: from the highlight colour at the start to
 * the text's own colour at the end.
 */
public final class CounterUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final TextView counterView;
    public final int highlightColor;
    private final int textColor;

    public CounterUpdateListener(TextView counterView, int highlightColor) {
        this.counterView = counterView;
        this.highlightColor = highlightColor;
        // This colour is read once, here, so the blend always ends on the colour the view had
        // before the animation began.
        this.textColor = counterView.getCurrentTextColor();
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // The cast needs an animator of Float values; 0 gives the highlight colour and 1 gives the
        // text colour.
        float fraction = (Float) animation.getAnimatedValue();
        counterView.setTextColor(Color.argb(
                Math.round(Color.alpha(highlightColor) + (Color.alpha(textColor) - Color.alpha(highlightColor)) * fraction),
                Math.round(Color.red(highlightColor) + (Color.red(textColor) - Color.red(highlightColor)) * fraction),
                Math.round(Color.green(highlightColor) + (Color.green(textColor) - Color.green(highlightColor)) * fraction),
                Math.round(Color.blue(highlightColor) + (Color.blue(textColor) - Color.blue(highlightColor)) * fraction)));
    }
}
