/*
 * When invoked, reads the display density from the image view's resources, asks the shortcut for
 * its icon at that density and sets it on the view. It finishes with Unit without suspending.
 * Because it writes to the view directly, it has to run on the main thread.
 */
package dralalio.launcher.shortcut;

import androidx.appcompat.widget.AppCompatImageView;

import app.core.SimpleDialogSheet;
import app.core.SingleShortcut;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

/**
 * Coroutine block that puts the shortcut's icon, at the screen's density, into the preview.
 */
public final class IconLoadBlock implements Function2<CoroutineScope, Continuation<? super Unit>, Object> {
    public final AppCompatImageView imageView;
    public final SimpleDialogSheet sheet;
    public final SingleShortcut shortcut;

    public IconLoadBlock(AppCompatImageView imageView, SimpleDialogSheet sheet, SingleShortcut shortcut,
                         Continuation<? super Unit> continuation) {
        this.imageView = imageView;
        this.sheet = sheet;
        this.shortcut = shortcut;
    }

    @Override
    public Object invoke(CoroutineScope scope, Continuation<? super Unit> continuation) {
        int density = imageView.getResources().getDisplayMetrics().densityDpi;
        // A null drawable, for a shortcut with no icon, clears whatever the view showed.
        imageView.setImageDrawable(shortcut.getIcon(density));
        return Unit.INSTANCE;
    }
}
