/*
 * Cancellation handler that unlinks its node from a lock-free linked list when cancellation fires;
 * invoke and onCancel both perform that same removal.
 */
package app.core;

import kotlin.Unit;
import kotlinx.coroutines.internal.LockFreeLinkedListNode;

public final class RemoveOnCancel extends CancellationHandler {

  public final LockFreeLinkedListNode owner;

  public RemoveOnCancel(final LockFreeLinkedListNode node) {
    this.owner = node;
  }

  /**
   * Function-style entry point, returning Unit as a Kotlin function must.
   */
  @Override
  public Object invoke(final Object cause) {
    this.owner.remove();
    return Unit.INSTANCE;
  }

  @Override
  public void onCancel(final Throwable cause) {
    this.owner.remove();
  }

  @Override
  public String toString() {
    return new StringBuilder("RemoveOnCancel[").append(this.owner).append(']').toString();
  }

}
