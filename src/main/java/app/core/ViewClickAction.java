/*
 * Wraps a FeatureInfo as the dialog's header-button callback, passing the clicked View on to the
 * info's clickAction.
 */
package app.core;

import android.view.View;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.FunctionReference;

public final class ViewClickAction extends FunctionReference implements Function2 {
        public final FeatureManager.FeatureInfo info;

        public ViewClickAction(FeatureManager.FeatureInfo featureInfo) {
            super(2);
            this.info = featureInfo;
        }

        @Override
        public final Object invoke(Object sheetObject, Object viewObject) {
            // The sheet is cast but not passed on, so only the View reaches clickAction. A wrong
            // argument type throws ClassCastException.
            sheetObject = (SimpleDialogSheet) sheetObject;
            viewObject = (View) viewObject;
            this.info.clickAction.invoke(viewObject);
            return Unit.INSTANCE;
        }
}
