package app.core;

public final class RemoveOnCancel extends CancellationHandler {

  public final StorageOwner owner;

  public RemoveOnCancel(final StorageOwner node) {
    this.owner = node;
  }

  /**
   * Both paths remove the owner; the cancellation cause is never used.
   */
  @Override
  public Object invoke(final Object o) {
    final Throwable cause = (Throwable) o;
    this.owner.remove();
    return UnitValue.INSTANCE;
  }

  @Override
  public void onCancel(final Throwable cause) {
    this.owner.remove();
  }

  @Override
  public String toString() {
    return StringBuilderUtils.builder("RemoveOnCancel[").append(this.owner).append(']').toString();
  }

}
