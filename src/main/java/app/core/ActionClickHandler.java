/*
 * A shared instance of this handler is passed by LauncherActionItem to its superclass constructor,
 * so that callback slot has no effect and the item acts through performAction.
 */
package app.core;

import kotlin.jvm.internal.Lambda;
import kotlin.Unit;
import kotlin.jvm.functions.Function5;

/**
 * Five-argument handler that does nothing and returns Unit.INSTANCE.
 */
public final class ActionClickHandler extends Lambda implements Function5 {
  public static final ActionClickHandler instance = new ActionClickHandler();

  public ActionClickHandler() {
    // The 5 is the arity reported to Kotlin's Lambda base, matching the five parameters of invoke.
    super(5);
  }

  @Override
  public Object invoke(Object item, Object installer, Object view, Object model, Object bundle) {
    return Unit.INSTANCE;
  }
}
