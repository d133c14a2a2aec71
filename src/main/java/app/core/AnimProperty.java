/*
 * Holds, as constants, the DynamicAnimation view properties that springs move: horizontal
 * translation and both scales. The private constructor keeps the holder from being created.
 */
package app.core;

import androidx.dynamicanimation.animation.DynamicAnimation;

/**
 * The view properties a spring animates.
 */
public final class AnimProperty {
    public static final DynamicAnimation.ViewProperty TRANSLATION_X = DynamicAnimation.TRANSLATION_X;
    public static final DynamicAnimation.ViewProperty SCALE_X = DynamicAnimation.SCALE_X;
    public static final DynamicAnimation.ViewProperty SCALE_Y = DynamicAnimation.SCALE_Y;

    private AnimProperty() {
    }
}
