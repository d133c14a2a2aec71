package app.core;

import java.util.List;

/**
 * Read access to keyframes: the full list, the current one, and whether any exist.
 */
public interface KeyframeHolder<K, A>
{
   KeyframeValue<K, A> getCurrentKeyframe();
   
   List<QueryItem<K>> getKeyframes();
   
   boolean isEmpty();
}
