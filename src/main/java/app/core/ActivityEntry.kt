package app.core

/**
 * A launcher activity in the app lists; its dots are those of its package and user.
 */
open class ActivityEntry(batchKey: BatchKey, itemId: ItemInfoId) : LauncherEntry(batchKey, itemId) {
    override val key: BatchKey
        get() = batchKey

    /** The app's category bits (0x10 music, 0x4000 calendar). */
    @JvmField
    var flags: Long = 0L
}
