package app.core;

import android.animation.ValueAnimator;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

/**
 * Passes each animated value on to the bottom sheet's background, if it has one.
 */
public class SheetAnimationListener implements ValueAnimator.AnimatorUpdateListener {

    public final BottomSheetBehavior behavior;

    public SheetAnimationListener(BottomSheetBehavior behavior) {
        super();
        this.behavior = behavior;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animator) {
        // The animator must produce Float values, or this cast throws.
        float value = (float) animator.getAnimatedValue();
        SheetBackground callback = behavior.nYc5Ends5JffcmsB;
        // Without a background the update is ignored, so a sheet with no background still
        // animates.
        if (callback != null) {
            callback.setProgress(value);
        }
    }

}
