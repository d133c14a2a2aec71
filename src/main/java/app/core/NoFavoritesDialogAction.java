/*
 * Fills in a confirmation dialog builder for the no-favorites case: invoke receives the builder as
 * its one argument and sets the title, message and primary button. It returns Unit, matching the
 * shape of a Kotlin builder lambda.
 */
package app.core;

import dralalio.launcher.R;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class NoFavoritesDialogAction
  extends Lambda
  implements Function1
{
  public final FavoritesCallback callback;
  
  public NoFavoritesDialogAction(FavoritesCallback callback)
  {
    super(1);
    this.callback = callback;
  }
  
  @Override
  public Object invoke(Object value)
  {
    ConfirmableAction.Builder builder = (ConfirmableAction.Builder)value;
    builder.setTitle(R.string.dialog_no_favorites_title);
    ConfirmableAction.Builder.setMessage$default(builder, R.string.add_to_favorites_explanation, false, 2);
    ConfirmableAction.Builder.setPrimaryButton$default(builder, R.string.dialog_no_favorites_positive, 0, 0, null, 14);
    // The second button runs OpenFavorites, which is given the callback stored at construction.
    builder.setButtonAction(R.string.dialog_no_favorites_negative, new OpenFavorites(callback));
    return Unit.INSTANCE;
  }
}
