package app.core

/**
 * A home item drawn with a style around its icon.
 */
interface StyledItem {
    val style: ItemStyle
    val styleValue: Int
}
