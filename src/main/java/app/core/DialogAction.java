package app.core;

import android.view.View;

import dralalio.launcher.dialog.DialogManager;

import java.lang.ref.WeakReference;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

/**
 * Two-argument callback that opens a dialog over the host's scrim view through DialogManager. Both
 * arguments are ignored.
 */
public final class DialogAction extends Lambda implements Function2 {
    public final WeatherSettings host;
    public final WeakReference<BaseLauncherActivity> activityRef;

    public DialogAction(WeatherSettings weatherSettings, WeakReference<BaseLauncherActivity> weakReference) {
        super(2);
        this.host = weatherSettings;
        this.activityRef = weakReference;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        SimpleDialogSheet this_showSystemDialogSheet = (SimpleDialogSheet) obj;
        View it = (View) obj2;
        WeatherSettings host = this.host;
        WeakReference<BaseLauncherActivity> activityRef = this.activityRef;
        // The activity stays behind its weak reference when handed to the shower.
        DialogManager.show(host.scope.scrimView, false, false, new DialogShower(host, activityRef), 3);
        return Unit.INSTANCE;
    }
}
