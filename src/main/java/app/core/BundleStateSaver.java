/*
 * Supplies saved state for the owner activity: each saveState call fills a new Bundle with that
 * activity's result-registry state and returns it.
 */
package app.core;

import android.os.Bundle;

import androidx.activity.ComponentActivity;
import androidx.savedstate.SavedStateRegistry;

public class BundleStateSaver
  implements SavedStateRegistry.SavedStateProvider
{
  public final ComponentActivity owner;
  
  public BundleStateSaver(ComponentActivity activity)
  {
    owner = activity;
  }
  
  @Override
  public Bundle saveState()
  {
    Bundle state = new Bundle();
    owner.getActivityResultRegistry().onSaveInstanceState(state);
    return state;
  }
}
