package app.core;

/**
 * Five-argument handler that does nothing and returns UnitResult.INSTANCE.
 */
public final class ActionClickHandler extends LambdaBase implements FiveArgFunction {
  public static final ActionClickHandler instance = new ActionClickHandler();

  public ActionClickHandler() {
    super(5);
  }

  @Override
  public Object invoke(Object item, Object installer, Object view, Object model, Object bundle) {
    return UnitResult.INSTANCE;
  }
}
