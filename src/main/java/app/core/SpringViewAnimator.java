package app.core;

import android.view.View;

import androidx.dynamicanimation.animation.DynamicAnimation;
import androidx.dynamicanimation.animation.SpringAnimation;

/**
 * Springs one property of a view to a value, starting at the given velocity with the spring's
 * damping and stiffness.
 */
public final class SpringViewAnimator {
    public final View view;
    public final DynamicAnimation.ViewProperty property;
    public SpringAnimator spring;
    public float velocity;

    public SpringViewAnimator(View view, DynamicAnimation.ViewProperty property) {
        this.view = view;
        this.property = property;
    }

    public void animateTo(float finalPosition) {
        SpringAnimation animation = new SpringAnimation(view, property);
        animation.setSpring(spring != null ? spring.toForce(finalPosition) : new androidx.dynamicanimation.animation.SpringForce(finalPosition));
        animation.setStartVelocity(velocity);
        animation.start();
    }
}
