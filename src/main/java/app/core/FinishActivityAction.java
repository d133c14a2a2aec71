/*
 * A one-argument Kotlin function, shared through INSTANCE, that takes a WeakReference to a
 * launcher activity and closes it. A SettingsActivity is finished, and any other live activity is
 * handled as a back press.
 */
package app.core;

import dralalio.launcher.settings.SettingsActivity;

import java.lang.ref.WeakReference;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class FinishActivityAction extends Lambda implements Function1 {
    public static final FinishActivityAction INSTANCE = new FinishActivityAction();

    public FinishActivityAction() {
        super(1);
    }

    @Override
    public Object invoke(Object reference) {
        // A collected referent gives null, which fails both tests below, so the call then does
        // nothing and still returns Unit.
        Object referent = ((WeakReference) reference).get();
        BaseLauncherActivity baseLauncherActivity = (BaseLauncherActivity) referent;
        if (baseLauncherActivity instanceof SettingsActivity) {
            baseLauncherActivity.finish();
        } else if (referent != null) {
            baseLauncherActivity.handlesBackPress();
        }
        return Unit.INSTANCE;
    }
}
