package app.core;

import android.view.View;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

/**
 * The update dialog's primary button: opens the store page, or the download link without one.
 */
public final class PrimaryButtonAction extends Lambda<Unit> implements Function2<SimpleDialogSheet, View, Unit> {
    public static final PrimaryButtonAction INSTANCE = new PrimaryButtonAction();

    private PrimaryButtonAction() {
        super(2);
    }

    @Override
    public Unit invoke(SimpleDialogSheet sheet, View view) {
        sheet.services.updateChecker.openDownloadLink(view);
        return Unit.INSTANCE;
    }
}
