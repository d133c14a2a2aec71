package app.core

/**
 * How a home item draws itself around its icon; NONE draws it plain.
 */
enum class ItemStyle {
    NONE
}
