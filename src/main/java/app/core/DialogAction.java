package app.core;

import dralalio.launcher.dialog.DialogManager;

import java.lang.ref.WeakReference;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

/**
 * Two-argument callback that opens the weather location dialog (DialogShower) through the app's
 * dialog manager. Both arguments are ignored.
 */
public final class DialogAction extends Lambda implements Function2 {
    public final WeatherSettings host;
    public final WeakReference<BaseLauncherActivity> activityRef;

    public DialogAction(WeatherSettings host, WeakReference<BaseLauncherActivity> activityRef) {
        super(2);
        this.host = host;
        this.activityRef = activityRef;
    }

    @Override
    public final Object invoke(Object sheet, Object view) {
        // The activity stays behind its weak reference when handed to the shower.
        DialogManager.show(host.scope.dialogManager, false, false, new DialogShower(host, activityRef), 3);
        return Unit.INSTANCE;
    }
}
