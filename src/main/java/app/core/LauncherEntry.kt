package app.core

/**
 * An item of the app lists that can carry notification dots; [key] names the package and user
 * whose notifications it shows.
 */
abstract class LauncherEntry(batchKey: BatchKey, itemId: ItemInfoId) : ItemBase(batchKey, itemId) {
    open val key: Any
        get() = batchKey
}
