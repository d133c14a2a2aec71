package dralalio.launcher.settings;

import androidx.activity.ComponentActivity;

import kotlin.jvm.internal.Lambda;
import app.core.Producer;

public final class SettingsActivity$ViewModelFactoryProvider extends Lambda implements Producer {
   public final ComponentActivity activity;

   public SettingsActivity$ViewModelFactoryProvider(ComponentActivity activity) {
      super(0);
      this.activity = activity;
   }

   /**
    * Builds the default factory once and caches it in mDefaultFactory, passing intent extras, or
    * null when there is no intent. Throws while the activity has no Application.
    */
   @Override
   public Object get() {
      ComponentActivity activity = this.activity;
      if (activity.getApplication() == null) {
         throw new IllegalStateException("Your activity is not yet attached to the Application instance. You can't request ViewModel before onCreate call.");
      } else {
         // The activity builds this factory once (a saved-state factory given the intent extras)
         // and keeps it in its private mDefaultFactory.
         return activity.getDefaultViewModelProviderFactory();
      }
   }
}
