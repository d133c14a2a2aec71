package app.core;

import java.util.List;
import java.util.Map;

public abstract interface HttpResultListener
{
  /**
   * One callback per result; map values are lists, so keys can repeat.
   */
  public abstract void onResult(String paramString, int paramInt1, Throwable paramThrowable, byte[] paramArrayOfByte, Map<String, List<String>> paramMap);
}
