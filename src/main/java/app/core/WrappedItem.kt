package app.core

/**
 * A home item that decorates another one; [unwrap] gives the plain item back.
 */
interface WrappedItem {
    fun unwrap(): GroupItem
}
