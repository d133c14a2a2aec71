package app.core;

import java.util.List;
import java.util.Map;

public abstract interface HttpResultListener
{
  /**
   * One callback per result; header values are lists, so keys can repeat.
   */
  public abstract void onResult(String paramString, int responseCode, Throwable error, byte[] body, Map<String, List<String>> headers);
}
