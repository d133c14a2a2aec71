package app.core;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function1;

/**
 * Function that evaluates to <code>true</code> if the item is both <em>enabled</em> and
 * <em>is not currently suspended</em>.
 */
public final class NotSuspendedPredicate extends Lambda implements Function1 {
  public static final NotSuspendedPredicate INSTANCE = new NotSuspendedPredicate();

  public NotSuspendedPredicate() {
    super(1);
  }

  /**
   * The cast is unchecked: a non-EditableItem argument throws ClassCastException. Suspended items
   * give false even when enabled.
   */
  @Override
  public Object invoke(Object o) {
    EditableItem item = (EditableItem) o;
    boolean result;
    if (item.isEnabled() && !item.isSuspended()) {
      result = true;
    } else {
      result = false;
    }
    return result;
  }
}
