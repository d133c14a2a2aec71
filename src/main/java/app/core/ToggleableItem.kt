package app.core

/**
 * A row that can be checked: the item it stands for, the group of rows it is checked in and the
 * switch of its state.
 */
interface ToggleableItem {
    val app: ItemBase
    val tracker: FlagHolder

    fun toggle()
}
