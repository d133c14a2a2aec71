package app.core

/**
 * The notifications of one package and user: most important first, and within one importance a
 * group summary before the rest, then the newest.
 */
class DotState(entries: List<NotificationEntry>) {
    val entries: List<NotificationEntry> = entries.sortedWith(
        compareByDescending<NotificationEntry> { it.importance }
            .thenByDescending { it.isGroupSummary }
            .thenByDescending { it.postTime }
    )

    val first: NotificationEntry?
        get() = entries.firstOrNull()
}
