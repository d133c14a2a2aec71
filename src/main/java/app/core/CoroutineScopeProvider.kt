package app.core

/**
 * Where a purchase or the pro screen was started from.
 */
enum class CoroutineScopeProvider {
    UNKNOWN,
    FEATURE_PREVIEW,
    SETTINGS,
    DETAILS,
}
