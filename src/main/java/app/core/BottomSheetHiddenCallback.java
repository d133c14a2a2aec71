/*
 * Runs a stored producer when a bottom sheet reaches the hidden state, and ignores slide progress
 * and every other state change.
 */
package app.core;

import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import kotlin.Unit;

public final class BottomSheetHiddenCallback extends BottomSheetBehavior.BottomSheetCallback {
    public final Producer<Unit> hideAction;

    public BottomSheetHiddenCallback(Producer<Unit> action) {
        this.hideAction = action;
    }

    /**
     * Slide offsets are ignored, so only the final hidden state can trigger the action.
     */
    @Override
    public void onSlide(View bottomSheet, float slideOffset) {
    }

    @Override
    public void onStateChanged(View bottomSheet, int newState) {
        // Other states, including dragging and collapsed, run nothing.
        if (newState == BottomSheetBehavior.STATE_HIDDEN) {
            this.hideAction.get();
        }
    }
}
