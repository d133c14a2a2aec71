/*
 * Runs when OK is pressed in the add-item dialog and branches on the pin request type. For a
 * shortcut, it accepts the request and records it through a PinAcceptBlock launched on the
 * repository's host, then opens this app's home screen with a fade-out. For a widget, it clears
 * finishOnDismiss, resets extras to an empty Bundle and launches a WidgetSetupBlock on the app
 * component, leaving the activity open.
 */
package dralalio.launcher.shortcut;

import android.app.ActivityOptions;
import android.content.Intent;
import android.content.pm.LauncherApps;
import android.os.Bundle;
import android.view.View;

import app.core.CoroutineLauncher;
import kotlin.jvm.functions.Function2;
import app.core.PinAcceptBlock;
import app.core.ShortcutRepository;
import app.core.SimpleDialogSheet;
import kotlin.Unit;
import app.core.GeocoderUtilsKt;
import app.core.ScrollbarHost;
import app.core.WidgetSetupBlock;

import dralalio.launcher.util.SwitchCaseException;

public final class PinConfirmHandler implements Function2<SimpleDialogSheet, View, Unit> {

    public final AddItemActivity activity;

    public PinConfirmHandler(AddItemActivity activity) {
        this.activity = activity;
    }

    @Override
    public Unit invoke(SimpleDialogSheet dialogSheet, View view) {
        int requestType = this.activity.pinItemRequest.getRequestType();
        if (requestType != LauncherApps.PinItemRequest.REQUEST_TYPE_APPWIDGET) {
            if (requestType != LauncherApps.PinItemRequest.REQUEST_TYPE_SHORTCUT) {
                throw new SwitchCaseException(this.activity.pinItemRequest.getRequestType());
            }

            ShortcutRepository repository = this.activity.appComponent.shortcutRepository;
            LauncherApps.PinItemRequest pinItemRequest = this.activity.pinItemRequest;
            ScrollbarHost host = this.activity.appComponent;

            // Checked again because the request can change between showing the dialog and the tap;
            // if it is invalid, the error is shown but the home intent below still starts.
            if (!pinItemRequest.isValid()) {
                GeocoderUtilsKt.showUnknownError(new RuntimeException("Pin request invalid"),
                        repository.host.context, null, 2);
            } else {
                // The pin is accepted first, and only then is the block that records it launched
                // on the host scope.
                pinItemRequest.accept();
                PinAcceptBlock block = new PinAcceptBlock(repository, pinItemRequest, host, null);
                CoroutineLauncher.launch(repository.host, null, null, block, 3, null);
            }

            // ACTION_MAIN with CATEGORY_HOME and setPackage limited to this app's own package
            // targets this launcher's home screen instead of offering a chooser; NEW_TASK is set
            // on the intent.
            Intent intent = new Intent(Intent.ACTION_MAIN)
                    .addCategory(Intent.CATEGORY_HOME)
                    .setPackage(this.activity.getPackageName())
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // An enter animation of 0 means no enter animation, paired with the platform fade_out
            // as the exit animation.
            Bundle options = ActivityOptions.makeCustomAnimation(
                    this.activity, 0, android.R.anim.fade_out).toBundle();
            this.activity.startActivity(intent, options);
        } else {
            // Cleared before the block is launched, so FinishOnDismissAction leaves the activity
            // running when the dialog closes.
            this.activity.finishOnDismiss = false;
            this.activity.extras = new Bundle();

            CoroutineLauncher.launch(this.activity.appComponent,
                    null, null, new WidgetSetupBlock(this.activity, null), 3, null);
        }
        return Unit.INSTANCE;
    }
}
