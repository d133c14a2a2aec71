package app.core

/*
 * The short forms that dialog blocks use on ConfirmableAction.Builder: the title, the message,
 * the positive (upper) and the negative (lower) button, each from a string resource.
 */

var ConfirmableAction.Builder.title: Int
    get() = throw UnsupportedOperationException("The title is write-only")
    set(value) = setTitle(value)

fun ConfirmableAction.Builder.message(resource: Int) =
    ConfirmableAction.Builder.setMessage(this, resource, false, 2)

fun ConfirmableAction.Builder.positive(resource: Int) =
    ConfirmableAction.Builder.`setButtons$default`(this, resource, 0, 0, null, 14)

fun ConfirmableAction.Builder.negative(resource: Int) = setButtonAction(resource, null)
