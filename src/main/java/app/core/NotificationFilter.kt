package app.core

/**
 * Names a request for notifications: the owner that asked ([launcher]), the entry they belong to
 * and the [level], below 0 for the request itself and the index of one notification in its
 * answer.
 */
class NotificationFilter(val launcher: Any?, val entry: LauncherEntry?, val level: Int) {
    constructor(level: NotificationLevel) : this(null, null, level.level)

    override fun equals(other: Any?): Boolean =
        other is NotificationFilter && launcher == other.launcher && entry == other.entry && level == other.level

    override fun hashCode(): Int = ((launcher?.hashCode() ?: 0) * 31 + (entry?.hashCode() ?: 0)) * 31 + level
}
