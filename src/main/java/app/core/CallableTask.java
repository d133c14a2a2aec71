/*
 * Wraps a Callable in a SignatureCheckResult whose message is computed on demand. Each getMessage
 * call runs the callable again, and any exception it throws is rethrown wrapped in a
 * RuntimeException.
 */
package app.core;

import java.util.concurrent.Callable;

public final class CallableTask extends com.google.android.gms.common.SignatureCheckResult {
  public final Callable<String> callable;

  public CallableTask(Callable callable, Object marker) {
    super(false, null, null);
    this.callable = callable;
  }

  @Override
  public final String getMessage() {
    try {
      return callable.call();
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }
}
