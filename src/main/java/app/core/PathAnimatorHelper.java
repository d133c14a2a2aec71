/*
 * Builds an ObjectAnimator that moves a PointF property of the target along a path; the null
 * converter means the property takes PointF values directly.
 */
package app.core;

import android.animation.ObjectAnimator;
import android.graphics.Path;
import android.graphics.PointF;
import android.util.Property;

public class PathAnimatorHelper {

    public static <T> ObjectAnimator createPathAnimator(T target, Property<T, PointF> property, Path path) {
        return ObjectAnimator.ofObject(target, property, null, path);
    }
}
