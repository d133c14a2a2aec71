package app.core

/**
 * The state of a selection page where one item at most is chosen: choosing one replaces the
 * other, and the choice has no order.
 */
open class SingleSelectionState(type: Int, userIndex: Int) : BatchGroup(type, userIndex)
