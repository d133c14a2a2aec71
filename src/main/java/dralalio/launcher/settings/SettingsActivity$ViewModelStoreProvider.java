package dralalio.launcher.settings;

import androidx.activity.ComponentActivity;

import kotlin.jvm.internal.Lambda;
import app.core.Producer;

public final class SettingsActivity$ViewModelStoreProvider extends Lambda implements Producer {
   public final ComponentActivity activity;

   public SettingsActivity$ViewModelStoreProvider(ComponentActivity activity) {
      super(0);
      this.activity = activity;
   }

   /**
    * Returns the activity's store, so the view model survives configuration changes.
    */
   @Override
   public Object get() {
      return this.activity.getViewModelStore();
   }
}
