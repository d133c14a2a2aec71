package app.core

import android.view.View

/*
 * The named-argument forms of the ConfirmableAction.Builder short forms: `message = Int`, the
 * upper button with its click handler and the lower button with an optional handler.
 */

var ConfirmableAction.Builder.message: Int
    get() = throw UnsupportedOperationException("The message is write-only")
    set(value) = message(value)

fun ConfirmableAction.Builder.button(resource: Int, onClick: ((SimpleDialogSheet, View) -> Unit)? = null) =
    ConfirmableAction.Builder.`setButtons$default`(this, resource, 0, 0, onClick, 6)

fun ConfirmableAction.Builder.buttonAction(resource: Int, onClick: ((SimpleDialogSheet, View) -> Unit)?) =
    setButtonAction(resource, onClick)
