/*
 * Gives access to an animation's keyframes of type K, the current keyframe, and whether the holder
 * is empty.
 */
package app.core;

import com.airbnb.lottie.value.Keyframe;

import java.util.List;

public interface KeyframeHolder<K, A>
{
   Keyframe<K> getCurrentKeyframe();
   
   List<Keyframe<K>> getKeyframes();
   
   boolean isEmpty();
}
