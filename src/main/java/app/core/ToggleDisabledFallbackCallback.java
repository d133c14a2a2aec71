/*
 * Makes the same decision as ToggleDisabledCallback, and setToggleAction uses it for the second
 * button. With enabled true it sends false to toggle, switching the feature off. With enabled
 * false it runs fallback, which is the cancelled handler there.
 */
package app.core;

import android.view.View;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.FunctionReference;

public final class ToggleDisabledFallbackCallback extends FunctionReference implements Function2 {
        public final boolean enabled;
        public final Function2<SimpleDialogSheet, Boolean, Unit> toggle;
        public final Function1<SimpleDialogSheet, Unit> fallback;

        public ToggleDisabledFallbackCallback(boolean enabled, Function2<? super SimpleDialogSheet, ? super Boolean, Unit> toggle, Function1<? super SimpleDialogSheet, Unit> fallback) {
            super(2);
            this.enabled = enabled;
            this.toggle = (Function2<SimpleDialogSheet, Boolean, Unit>) toggle;
            this.fallback = (Function1<SimpleDialogSheet, Unit>) fallback;
        }

        @Override
        public final Object invoke(Object sheetObject, Object viewObject) {
            SimpleDialogSheet sheet = (SimpleDialogSheet) sheetObject;
            View view = (View) viewObject;
            // Whichever handler the branch picks may be null; then the click does nothing, and
            // Unit is still returned.
            if (this.enabled) {
                Function2<SimpleDialogSheet, Boolean, Unit> toggle = this.toggle;
                if (toggle != null) {
                    toggle.invoke(sheet, Boolean.valueOf(false));
                }
            } else {
                Function1<SimpleDialogSheet, Unit> fallback = this.fallback;
                if (fallback != null) {
                    fallback.invoke(sheet);
                }
            }
            return Unit.INSTANCE;
        }
}
