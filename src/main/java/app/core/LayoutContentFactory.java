/*
 * Turns a layout resource into the builder's two-argument content callback. The dialog's content
 * view is filled by starting a LayoutInflateBlock in the sheet's coroutine scope.
 */
package app.core;

import android.view.View;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.FunctionReference;

public final class LayoutContentFactory extends FunctionReference implements Function2 {
        public final int layoutRes;

        public LayoutContentFactory(int layoutRes) {
            super(2);
            this.layoutRes = layoutRes;
        }

        @Override
        public final Object invoke(Object sheetObject, Object viewObject) {
            SimpleDialogSheet simpleDialogSheet = (SimpleDialogSheet) sheetObject;
            View view = (View) viewObject;
            // The view and the stored layoutRes go to LayoutInflateBlock. Arguments that are not a
            // SimpleDialogSheet and a View throw ClassCastException.
            CoroutineLauncher.launch$default(simpleDialogSheet.scope, null, null, new LayoutInflateBlock(view, layoutRes, null), 3, null);
            return Unit.INSTANCE;
        }
    }
