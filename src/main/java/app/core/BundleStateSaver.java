package app.core;

import android.os.Bundle;

import androidx.savedstate.SavedStateRegistry;

public class BundleStateSaver
  implements SavedStateRegistry.SavedStateProvider
{
  public final StateOwner owner;
  
  public BundleStateSaver(StateOwner paramStateOwner)
  {
    owner = paramStateOwner;
  }
  
  /**
   * Builds a fresh Bundle on each call, filled from the owner's current store.
   */
  @Override
  public Bundle saveState()
  {
    Bundle localBundle = new Bundle();
    owner.getStateStore().writeTo(localBundle);
    return localBundle;
  }
}
