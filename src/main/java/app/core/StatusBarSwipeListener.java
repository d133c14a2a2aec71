/*
 * Turns vertical swipes on the home screen into status bar and panel actions. A swipe host calls
 * onSwipeStart to mark a swipe from the top or bottom edge, and this only takes effect once
 * onTouch has already seen a move. While a top swipe is dragged, onTouch peeks or hides the status
 * bar as the finger crosses a moving threshold. On release it measures the fling velocity and
 * opens search, expands the notification panel, or opens the assistant. Every up or cancel event
 * releases the tracker and resets the zone to MIDDLE.
 */
package app.core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

import dralalio.launcher.R;
import dralalio.launcher.ui.RubberBandLayout;
import kotlin.jvm.internal.DefaultConstructorMarker;

public final class StatusBarSwipeListener implements View.OnTouchListener, SwipeGestureHost.SwipeGestureCallback {
    public static final Companion Companion = new Companion(null);

    public final Context context;
    public final ShellStatusController statusBarController;
    public final RubberBandLayout rubberBandLayout;
    public final SharedPreferences preferences;
    public final HomeScreenController homeScreenController;

    /**
     * Stored in pixels per second, the same unit computeCurrentVelocity(1000) produces, and set to
     * 30 times the system minimum so that only fast flings trigger actions.
     */
    public float minFlingVelocity;
    /**
     * Distance the finger must travel past the last turn point before the status bar changes state
     * again.
     */
    public float peekThreshold;

    public SwipeZone swipeZone;
    public VelocityTracker velocityTracker;
    /**
     * This is not the touch-down position. It is the line the next move has to cross, moved by
     * peekThreshold after each peek or hide.
     */
    public float touchStartY;
    public boolean isTouching;
    public boolean isDragStarted;
    public boolean isSwipingDown;

    public StatusBarSwipeListener(
            Context context,
            ShellStatusController statusBarController,
            RubberBandLayout rubberBandLayout,
            HomeScreenController homeScreenController,
            SharedPreferences preferences
    ) {
        this.context = context;
        this.statusBarController = statusBarController;
        this.rubberBandLayout = rubberBandLayout;
        this.homeScreenController = homeScreenController;
        this.preferences = preferences;
        this.swipeZone = SwipeZone.MIDDLE;

        ViewConfiguration configuration = ViewConfiguration.get(context);
        this.minFlingVelocity = 30 * configuration.getScaledMinimumFlingVelocity();
        this.peekThreshold = context.getResources().getDimension(R.dimen.gesture_peek_status_bar_threshold);
    }

    @Override
    public void onSwipeStart(boolean fromTop) {
        // A new tracker is only started when none exists and a move is in progress, so repeated
        // start calls during one gesture are ignored.
        if (velocityTracker == null && isTouching) {
            velocityTracker = VelocityTracker.obtain();
            isDragStarted = true;
            // A top swipe always begins in the not-peeking state. A bottom swipe keeps the
            // previous value of isSwipingDown.
            if (fromTop) {
                isSwipingDown = false;
            }
            swipeZone = fromTop ? SwipeZone.TOP : SwipeZone.BOTTOM;
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        // onTouch never consumes the event, so the view's own touch handling keeps running.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                isTouching = true;
                if (swipeZone == SwipeZone.TOP) {
                    if (isDragStarted) {
                        // The first move after a top start places the line peekThreshold below the
                        // finger. With y at 100 and a threshold of 50, the line is at 150.
                        touchStartY = ev.getY() + peekThreshold;
                        isDragStarted = false;
                    } else if (isSwipingDown) {
                        // Moving back above the line hides the bar. A hide at y 100 moves the line
                        // back to 150, which gives a dead zone in both directions.
                        if (ev.getY() < touchStartY) {
                            statusBarController.statusBar.perform(StatusBarAction.HIDE_STATUS_BAR);
                            touchStartY = ev.getY() + peekThreshold;
                            isSwipingDown = false;
                        }
                    } else if (ev.getY() > touchStartY) {
                        // When the home target is SEARCH, the bar is not peeked, but the threshold
                        // and direction are still updated.
                        if (homeScreenController.getHomeTarget() != HomeTarget.SEARCH) {
                            statusBarController.statusBar.perform(StatusBarAction.PEEK_STATUS_BAR);
                        }
                        touchStartY = ev.getY() - peekThreshold;
                        isSwipingDown = true;
                    }
                }
                if (velocityTracker != null) {
                    velocityTracker.addMovement(ev);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Releasing or cancelling the touch always removes any rubber-band offset.
                rubberBandLayout.setOffset(0f);
                isTouching = false;
                isDragStarted = false;
                VelocityTracker tracker = velocityTracker;
                if (tracker != null) {
                    // The argument 1000 gives the velocity in pixels per second.
                    tracker.computeCurrentVelocity(1000);
                    float velocity = tracker.getYVelocity(ev.getPointerId(ev.getActionIndex()));
                    if (Math.abs(velocity) > minFlingVelocity) {
                        // A positive Y velocity means a downward fling.
                        if (velocity > 0 && swipeZone == SwipeZone.TOP) {
                            // Search opens only when the target is SEARCH and the preference is
                            // on. In every other case a downward fling from the top expands the
                            // notification panel.
                            if (homeScreenController.getHomeTarget() == HomeTarget.SEARCH
                                    && preferences.getBoolean("dralalio.launcher.key.HOME_SEARCH", false)) {
                                homeScreenController.openSearch();
                            } else {
                                // Expands the notification panel through the hidden StatusBarManager API.
                                try {
                                    Class.forName("android.app.StatusBarManager").getMethod("expandNotificationsPanel")
                                            .invoke(context.getSystemService("statusbar"));
                                } catch (Exception e) {
                                    // A failure of the reflective call is logged and the gesture
                                    // ends quietly.
                                    ErrorLogger.logException(e, null, 1);
                                }
                            }
                        } else if (velocity < 0 && swipeZone == SwipeZone.BOTTOM) {
                            // An upward fling from the bottom opens the assistant only when the
                            // target is HOME and the same preference is set. Otherwise nothing
                            // happens.
                            if (homeScreenController.getHomeTarget() == HomeTarget.HOME
                                    && preferences.getBoolean("dralalio.launcher.key.HOME_SEARCH", false)) {
                                homeScreenController.openAssistant();
                            }
                        }
                    }
                    tracker.clear();
                    tracker.recycle();
                    // Clearing the field lets the next onSwipeStart obtain a new tracker.
                    velocityTracker = null;
                }
                swipeZone = SwipeZone.MIDDLE;
                break;
        }
        return false;
    }

    /**
     * Does nothing, so gesture state is reset only by the up and cancel cases in onTouch.
     */
    @Override
    public void onSwipeCancel() {
    }

    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
        }
    }

    /**
     * Tells which screen edge the current swipe started from. MIDDLE means no edge swipe is
     * active.
     */
    public enum SwipeZone {
        TOP, MIDDLE, BOTTOM
    }
}
