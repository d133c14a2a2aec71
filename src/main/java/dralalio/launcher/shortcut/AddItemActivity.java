/*
 * Handles a system request to pin a shortcut or an app widget. onCreate reads the
 * LauncherApps.PinItemRequest from the intent, or shows an error and finishes. It then shows a
 * confirmation dialog whose content binder and confirm handler are chosen by request type. Those
 * helpers share this activity's pinItemRequest, finishOnDismiss and extras fields. Closing the
 * dialog finishes the activity unless the confirm handler has cleared finishOnDismiss first.
 */
package dralalio.launcher.shortcut;

import android.content.pm.LauncherApps;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.ViewGroup;
import android.view.WindowManager;

import kotlin.collections.CollectionsKt;
import app.core.ConfirmableAction;
import app.core.DialogOrigin;
import kotlin.jvm.functions.Function1;
import kotlin.Unit;
import app.core.GeocoderUtilsKt;
import app.core.WidgetScope;

import dralalio.launcher.R;
import dralalio.launcher.dialog.DialogManager;
import dralalio.launcher.util.SwitchCaseException;
import dralalio.launcher.widget.WidgetManager;

public final class AddItemActivity extends WidgetScope implements WidgetManager.Predicate {

    public boolean finishOnPause;
    /**
     * Starts true, so closing the dialog by cancel or dismiss ends the activity; only the widget
     * branch of PinConfirmHandler sets it false, so the activity stays open for the widget setup
     * block.
     */
    public boolean finishOnDismiss = true;

    /**
     * Assigned only after the null and type checks in onCreate pass; every binder and handler
     * dereferences it, so they rely on onCreate having got that far.
     */
    public LauncherApps.PinItemRequest pinItemRequest;
    public ViewGroup rootView;
    /**
     * Replaced with a new empty Bundle when the widget path is confirmed.
     */
    public Bundle extras;

    @Override
    public int getWindowFlags() {
        // FLAG_LAYOUT_NO_LIMITS lets the window extend outside the screen bounds.
        return WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
    }

    @Override
    public DialogOrigin getActivityType() {
        return DialogOrigin.ADD_ITEM;
    }

    @Override
    public boolean test() {
        // A request stops being valid once it has been accepted or cancelled; here that shows the
        // error, finishes the activity and returns false.
        if (!this.pinItemRequest.isValid()) {
            GeocoderUtilsKt.showUnknownError(new RuntimeException("Pin request invalid"), this, null, 2);
            finish();
            return false;
        }
        return true;
    }

    @Override
    public ViewGroup getContentRoot() {
        return this.rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getParcelableExtra gives null when the extra is absent, and the instanceof check below
        // rejects both null and a parcelable of another class.
        Parcelable parcelableExtra = getIntent().getParcelableExtra(
                LauncherApps.EXTRA_PIN_ITEM_REQUEST);
        LauncherApps.PinItemRequest pinItemRequest = null;
        if (parcelableExtra instanceof LauncherApps.PinItemRequest) {
            pinItemRequest = (LauncherApps.PinItemRequest) parcelableExtra;
        }
        // Only shortcut and widget pin requests are handled
        if (pinItemRequest != null && !CollectionsKt.listOf(new Integer[]{
                LauncherApps.PinItemRequest.REQUEST_TYPE_SHORTCUT,
                LauncherApps.PinItemRequest.REQUEST_TYPE_APPWIDGET}).contains(
                pinItemRequest.getRequestType())) {
            pinItemRequest = null;
        }
        // Null here covers three cases: no extra, an extra of the wrong class, or a request type
        // other than shortcut or widget; each shows the same error and finishes before any layout
        // is set.
        if (pinItemRequest == null) {
            GeocoderUtilsKt.showUnknownError(new RuntimeException("Pin item request null"), this, null, 2);
            finish();
            return;
        }
        this.pinItemRequest = pinItemRequest;

        // The theme is applied before setContentView so the inflated layout uses it.
        setTheme(appComponent.wallpaperTheme.getThemeStyle());
        setContentView(R.layout.empty_activity);

        // getContentRoot returns this view, so it is assigned before the dialog is shown.
        this.rootView = findViewById(R.id.root_view);

        // The builder block sets the title, an OK button wired to PinConfirmHandler, a cancel
        // button with no action and the close callback. It then picks the content layout and
        // binder by type: a REQUEST_TYPE_SHORTCUT request gets the shortcut preview layout and
        // ShortcutPreviewBinder.
        DialogManager.showDialog(appComponent.dialogManager, new ConfirmableAction(
                        this, true, new Function1<ConfirmableAction.Builder, Unit>() {
                    @Override
                    public Unit invoke(ConfirmableAction.Builder builder) {
                        builder.setTitle(R.string.app_options_add_to_home_screen);

                        ConfirmableAction.Builder.setButtons$default(builder, R.string.button_okay, 0, 0,
                                new PinConfirmHandler(AddItemActivity.this), 6);

                        builder.setButtonAction(R.string.button_cancel, null);

                        builder.setOnDialogClosed(new FinishOnDismissAction(AddItemActivity.this));

                        int requestType = AddItemActivity.this.pinItemRequest.getRequestType();
                        if (requestType != LauncherApps.PinItemRequest.REQUEST_TYPE_APPWIDGET) {
                            if (requestType == LauncherApps.PinItemRequest.REQUEST_TYPE_SHORTCUT) {
                                ShortcutPreviewBinder binder = new ShortcutPreviewBinder(AddItemActivity.this);
                                builder.layoutRes = R.layout.dialog_content_shortcut_preview;
                                builder.contentFactory = binder;
                            } else {
                                // onCreate has already rejected other types, so this throw is not
                                // reached for a request that passed those checks.
                                throw new SwitchCaseException(
                                        AddItemActivity.this.pinItemRequest.getRequestType());
                            }
                        } else {
                            WidgetPreviewBinder binder = new WidgetPreviewBinder(AddItemActivity.this);
                            builder.layoutRes = R.layout.dialog_content_widget_preview;
                            builder.contentFactory = binder;
                        }

                        return Unit.INSTANCE;
                    }
                }), false, DialogOrigin.ADD_ITEM, 2);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        appComponent.dialogManager.dismiss(false);
    }

    @Override
    public void onPause() {
        super.onPause();

        // When finishOnPause is set, leaving the foreground ends the activity.
        if (this.finishOnPause) {
            finish();
        }
    }

}
