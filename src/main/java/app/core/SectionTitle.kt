package app.core

/**
 * The title a section shows in its header, with an optional count badge beside it.
 */
data class SectionTitle(val title: String, val badge: Int? = null)
