/*
 * Hands out a new spring that settles at 0 with low bounce and low stiffness; the home button's
 * drag release uses it as its lazily created spring.
 */
package app.core;

import androidx.dynamicanimation.animation.SpringForce;

import kotlin.jvm.internal.Lambda;

public final class DefaultSpringFactory extends Lambda implements Producer {
    public static final DefaultSpringFactory INSTANCE = new DefaultSpringFactory();

    public DefaultSpringFactory() {
        super(0);
    }

    @Override
    public Object get() {
        SpringForce spring = new SpringForce(0.0f);
        spring.setDampingRatio(SpringForce.DAMPING_RATIO_LOW_BOUNCY);
        spring.setStiffness(SpringForce.STIFFNESS_LOW);
        return spring;
    }
}
