/*
 * Keeps one dialog on screen in a holder and a stack of the dialogs it pushed aside, so closing
 * the top dialog brings back the one below it. The builder entry points and showSuspending all go
 * through showDialog, which saves the current dialog unless forced, hides it and installs the new
 * one. tryDismiss reverses this by hiding the current dialog and popping the stack into the
 * holder.
 */
package dralalio.launcher.dialog

import android.content.Context
import app.core.BottomSheet
import app.core.ConfirmableAction
import app.core.DialogModel
import app.core.DialogBinder
import app.core.DialogHolder
import app.core.DialogResult
import app.core.DialogOrigin
import app.core.HostScope
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeoutOrNull
import java.util.Deque
import java.util.LinkedList
import kotlin.coroutines.resume

class DialogManager(private val context: Context) : DialogBinder {
    /**
     * Holds the single dialog on screen; a null current means nothing is showing.
     */
    val dialogHolder: DialogHolder<DialogModel> = DialogHolder()

    // Dialogs hidden by a newer one, restored when that one is dismissed.
    val dialogStack: Deque<DialogModel> = LinkedList()

    /**
     * The host shows the dialog only if the host has an owner and the dialog is unscoped or
     * already tied to that owner; the first bind pins the dialog's scope to that owner.
     */
    override fun bindDialog(host: HostScope, dialog: DialogModel) {
        val dialogScope = dialog.scope
        val hostScope = host.dialogOwner()
        if (hostScope == DialogOrigin.NONE) {
            return
        }
        if (dialogScope != null && dialogScope != hostScope) {
            return
        }
        dialog.scope = hostScope
        host.showController(dialog.createController(host))
    }

    fun show(
        cancelable: Boolean = true,
        forceDismiss: Boolean = false,
        init: ConfirmableAction.Builder.() -> Unit
    ) {
        showDialog(ConfirmableAction(context, cancelable, init), forceDismiss)
    }

    fun <ItemId> enqueue(forceDismiss: Boolean = false, init: BottomSheet<ItemId>.Builder.() -> Unit) {
        val sheet = BottomSheet(context, init)
        showDialog(sheet, forceDismiss)
    }

    // Waits up to five minutes for an answer; no answer counts as neutral.
    suspend fun showSuspending(
        cancelable: Boolean = true, dismissPrevious: Boolean = false,
        init: ConfirmableAction.Builder.() -> Unit
    ): DialogResult = withTimeoutOrNull(DIALOG_RESULT_TIMEOUT_MILLIS) {
            suspendCancellableCoroutine<DialogResult> { cont ->
                val dialog = ConfirmableAction(context, cancelable) {
                    it.init()
                    // The closed callback completes the suspended call with the user's result.
                    it.setOnDialogClosed { _, result -> cont.resume(result) }
                }
                // Both the timeout and outside cancellation end here; tryDismiss hides the dialog
                // only if it is still the current one, so a newer dialog stays.
                cont.invokeOnCancellation { tryDismiss(dialog, false) }
                showDialog(dialog, dismissPrevious)
            }
        } ?: DialogResult.NEUTRAL

    /**
     * Dismisses whatever dialog is on top, in any scope.
     */
    fun dismiss(forceDismiss: Boolean): Boolean = tryDismiss(force = forceDismiss)

    fun showDialog(dialog: DialogModel, forceDismiss: Boolean = false, scope: DialogOrigin? = null) {
        if (scope != null) {
            dialog.scope = scope
        }
        // A forced show hides and drops the old dialog; otherwise it is kept for later.
        if (!forceDismiss) {
            // Example: with A showing, showDialog(B) pushes A, so dismissing B later restores A;
            // with forceDismiss true, A is hidden and never returns.
            dialogHolder.current()?.let(dialogStack::push)
        }
        dialogHolder.current()?.hide()
        dialogHolder.set(dialog)
    }

    fun tryDismiss(dialog: DialogModel? = null, force: Boolean = false, scope: DialogOrigin? = null): Boolean {
        val current = dialogHolder.current() ?: return false
        // A null dialog or scope puts no filter on that argument.
        if (dialog == null || dialog == current) {
            if (scope == null || scope == current.scope) {
                // Without force every matching dialog is dismissed; with force only a dismissable
                // one is.
                if (!force || current.isDismissable()) {
                    current.hide()
                    // poll takes the most recently pushed dialog, or null when the stack is empty,
                    // which leaves nothing showing.
                    dialogHolder.set(dialogStack.poll())
                    return true
                }
            }
        }
        return false
    }

    fun isShowing() = currentDialog() != null

    fun currentDialog(): DialogModel? = dialogHolder.current()

    companion object {
        // 1000 × 60 × 5 = 300000 ms.
        private const val DIALOG_RESULT_TIMEOUT_MILLIS = 1000L * 60 * 5

        // The forms Java callers use for calls that leave arguments at their defaults; each bit of
        // mask marks one argument left out, in declaration order.
        @JvmStatic
        fun show(manager: DialogManager, cancelable: Boolean, forceDismiss: Boolean, init: ConfirmableAction.Builder.() -> Unit, mask: Int) =
            manager.show(cancelable || mask and 1 != 0, forceDismiss && mask and 2 == 0, init)

        // Bit 1 means forceDismiss was left out, so it falls back to false.
        @JvmStatic
        fun <ItemId> enqueue(manager: DialogManager, forceDismiss: Boolean, init: BottomSheet<ItemId>.Builder.() -> Unit, mask: Int) =
            manager.enqueue(forceDismiss && mask and 1 == 0, init)

        // Bit 1 would stand for the required dialog and is ignored; bit 2 drops forceDismiss to
        // false and bit 4 drops scope to null.
        @JvmStatic
        fun showDialog(manager: DialogManager, dialog: DialogModel, forceDismiss: Boolean, scope: DialogOrigin?, mask: Int) =
            manager.showDialog(dialog, forceDismiss && mask and 2 == 0, scope.takeIf { mask and 4 == 0 })

        // Bits 1, 2 and 4 stand for dialog, force and scope; a set bit restores null, false and
        // null.
        @JvmStatic
        fun tryDismiss(manager: DialogManager, dialog: DialogModel?, force: Boolean, scope: DialogOrigin?, mask: Int) =
            manager.tryDismiss(dialog.takeIf { mask and 1 == 0 }, force && mask and 2 == 0, scope.takeIf { mask and 4 == 0 })
    }
}
