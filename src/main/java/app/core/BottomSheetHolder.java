/*
 * Holds one BottomSheetBehavior, fixed at construction, for a BottomSheetEvents state callback
 * implementation.
 */
package app.core;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

public class BottomSheetHolder implements
        BottomSheetEvents.StateCallback {

    public final BottomSheetBehavior behavior;

    public BottomSheetHolder(BottomSheetBehavior behavior) {
        this.behavior = behavior;
    }

}
