/*
 * One-argument lambda that takes a WeakReference and launches a SkuDetailsLoadJob in the context
 * of the captured FeatureManager. It passes that reference along with the captured view reference
 * and scope. Holding the view only through a WeakReference lets it be collected if it goes away
 * before the job runs.
 */
package app.core;

import android.view.View;

import java.lang.ref.WeakReference;
import kotlin.Unit;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function1;

public final class WeakViewCoroutineLambda extends Lambda implements Function1
{
  public final FeatureManager onboardingFlow;
  public final WeakReference<View> viewRef;
  public final CoroutineScopeProvider coroutineScope;

  public WeakViewCoroutineLambda(FeatureManager onboardingFlow, WeakReference<View> viewRef, CoroutineScopeProvider coroutineScope)
  {
    super(1);
    this.onboardingFlow = onboardingFlow;
    this.viewRef = viewRef;
    this.coroutineScope = coroutineScope;
  }
  
  @Override
  public Object invoke(Object value)
  {
    WeakReference reference = (WeakReference)value;
    CoroutineLauncher.launch(this.onboardingFlow.context, null, null, new SkuDetailsLoadJob(this.onboardingFlow, reference, this.viewRef, this.coroutineScope, null), 3, null);
    return Unit.INSTANCE;
  }
}
