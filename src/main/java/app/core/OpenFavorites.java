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

  public OpenFavorites(FavoritesCallback callback)
  {
    super(2);
    this.callback = callback;
  }

  @Override
  public Object invoke(Object sheet, Object view)
  {
    callback.openFavorites();
    return Unit.INSTANCE;
  }
}
