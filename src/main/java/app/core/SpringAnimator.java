package app.core;

import androidx.dynamicanimation.animation.SpringForce;

/**
 * The spring settings of an animation (damping ratio and stiffness) around a final position; each
 * animation takes a fresh SpringForce built from them.
 */
public final class SpringAnimator {
    public final float finalPosition;
    public float damping = SpringForce.DAMPING_RATIO_MEDIUM_BOUNCY;
    public float stiffness = SpringForce.STIFFNESS_MEDIUM;

    public SpringAnimator(float finalPosition) {
        this.finalPosition = finalPosition;
    }

    public void setDamping(float damping) {
        this.damping = damping;
    }

    public void setStiffness(float stiffness) {
        this.stiffness = stiffness;
    }

    public SpringForce toForce(float finalPosition) {
        return new SpringForce(finalPosition).setDampingRatio(damping).setStiffness(stiffness);
    }
}
