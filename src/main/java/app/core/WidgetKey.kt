package app.core

/**
 * A widget provider, by package and class name.
 */
data class WidgetKey(val packageName: String, val className: String)
