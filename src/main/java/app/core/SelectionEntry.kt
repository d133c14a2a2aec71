package app.core

/**
 * A row of a selection page that stands for an item the user can choose.
 */
interface SelectionEntry {
    val app: ItemBase
}
