package app.core;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

/**
 * The no-favourites dialog's button action: hands over to the stored callback, which opens the
 * favourites editor.
 */
public final class OpenFavorites
  extends Lambda
  implements Function2
{
  public final FavoritesCallback callback;

  public OpenFavorites(FavoritesCallback paramCallback)
  {
    super(2);
    callback = paramCallback;
  }

  @Override
  public Object invoke(Object paramSheet, Object paramView)
  {
    callback.openFavorites();
    return Unit.INSTANCE;
  }
}
