package app.core

/**
 * Where a notification request stands: PARENT_NOTIFICATION asks for all the notifications of an
 * entry, while one listed notification carries its index (0 and up).
 */
enum class NotificationLevel(val level: Int) {
    PARENT_NOTIFICATION(-1)
}
