package app.core;

/**
 * The kinds of listeners that follow a bottom sheet.
 */
public final class BottomSheetEvents {
    private BottomSheetEvents() {
    }

    /**
     * Kept by whatever follows a sheet's state through its BottomSheetBehavior (BottomSheetHolder).
     */
    public interface StateCallback {
    }
}
