package app.core;

public final class NoOpRunnable
  implements Runnable
{
  /**
   * Stateless, so one shared instance serves every caller.
   */
  public static final NoOpRunnable INSTANCE = new NoOpRunnable();
  
  @Override
  public final void run()
  {
    // Reading the field forces AppHolder's static initialization
    AppHolder localAppHolder = AppHolder.context;
  }
}
