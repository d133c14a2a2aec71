package app.core;

/**
 * A view that spots vertical swipes starting at its top or bottom edge and tells its callback.
 */
public interface SwipeGestureHost {
    void setSwipeGestureCallback(SwipeGestureCallback callback);

    interface SwipeGestureCallback {
        /**
         * A swipe started at the top edge (fromTop) or the bottom edge.
         */
        void onSwipeStart(boolean fromTop);

        void onSwipeCancel();
    }
}
