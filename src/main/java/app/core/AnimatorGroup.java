/*
 * Runs a list of view property animators as one unit, applying a shared start delay, interpolator
 * and listener to each before starting it. One shared listener adapter counts end callbacks across
 * the animators. It forwards a single start and a single end to the group listener, always with a
 * null view. isRunning makes start do nothing while a run is in progress, and makes cancel do
 * nothing when no run is in progress.
 */
package app.core;

import android.view.View;
import android.view.animation.Interpolator;

import androidx.core.view.ViewPropertyAnimatorCompat;
import androidx.core.view.ViewPropertyAnimatorListener;
import androidx.core.view.ViewPropertyAnimatorListenerAdapter;

import java.util.ArrayList;
import java.util.Iterator;

public class AnimatorGroup {
    public final ArrayList<ViewPropertyAnimatorCompat> animators = new ArrayList<>();
    public Interpolator interpolator;
    public ViewPropertyAnimatorListener listener;
    public boolean isRunning = false;
    /**
     * -1 means no start delay is set; any value of zero or more is applied to every animator when
     * start runs.
     */
    public long delay = -1L;
    public final ViewPropertyAnimatorListenerAdapter listenerAdapter = new ViewPropertyAnimatorListenerAdapter() {
        // Counts onAnimationEnd calls from all animators; when it reaches the list size, for
        // example 3 of 3, the group end fires and the counter goes back to 0.
        public int endCount = 0;
        // Lets only the first animator's start reach the group listener; it is cleared again when
        // the group end fires.
        public boolean started = false;

        @Override
        public void onAnimationEnd(View view) {
            this.endCount++;
            AnimatorGroup animatorGroup = AnimatorGroup.this;
            // Compares against the list size at the moment of each end, so the group end fires
            // only after every animator in the list has ended once.
            if (this.endCount == animatorGroup.animators.size()) {
                ViewPropertyAnimatorListener animatorListener = animatorGroup.listener;
                if (animatorListener != null) {
                    animatorListener.onAnimationEnd(null);
                }
                this.endCount = 0;
                this.started = false;
                animatorGroup.isRunning = false;
            }
        }

        @Override
        public void onAnimationStart(View view) {
            if (this.started) {
                return;
            }
            this.started = true;
            ViewPropertyAnimatorListener animatorListener = AnimatorGroup.this.listener;
            if (animatorListener != null) {
                animatorListener.onAnimationStart(null);
            }
        }
    };

    public void start() {
        if (this.isRunning) {
            return;
        }
        Iterator it = this.animators.iterator();
        while (it.hasNext()) {
            ViewPropertyAnimatorCompat animator = (ViewPropertyAnimatorCompat) it.next();
            long startDelay = this.delay;
            if (startDelay >= 0) {
                animator.setStartDelay(startDelay);
            }
            Interpolator interpolator = this.interpolator;
            if (interpolator != null) {
                animator.setInterpolator(interpolator);
            }
            // The adapter is attached only when a group listener exists, so without one no ends
            // are counted and isRunning stays true until cancel.
            if (this.listener != null) {
                animator.setListener(this.listenerAdapter);
            }
            animator.start();
        }
        // Set after every animator has been started, so a second start call during the run returns
        // early.
        this.isRunning = true;
    }

    public void cancel() {
        if (!this.isRunning) {
            return;
        }
        Iterator it = this.animators.iterator();
        while (it.hasNext()) {
            ((ViewPropertyAnimatorCompat) it.next()).cancel();
        }
        this.isRunning = false;
    }
}
