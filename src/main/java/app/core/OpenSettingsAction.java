/*
 * A single shared instance serves as a two-argument dialog button callback. It takes the context
 * from the sheet's services, builds an explicit intent naming the settings activity by class, and
 * starts it in a new task. Any exception from the start goes to the unknown-error handler instead
 * of reaching the caller.
 */
package app.core;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

/**
 * A dialog button that opens the settings screen.
 */
public final class OpenSettingsAction extends Lambda<Unit> implements Function2<SimpleDialogSheet, View, Unit> {
    public static final OpenSettingsAction INSTANCE = new OpenSettingsAction();

    private OpenSettingsAction() {
        super(2);
    }

    @Override
    public Unit invoke(SimpleDialogSheet sheet, View view) {
        Context context = sheet.services.context;
        Intent intent = new Intent().setClassName(context, "dralalio.launcher.settings.SettingsActivity")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            GeocoderUtilsKt.showUnknownError(e, context, null, 0);
        }
        return Unit.INSTANCE;
    }
}
