package app.core

/**
 * Picks a widget for a widget page that offers none of its own yet: all installed widgets are
 * offered.
 */
class SelectWidgetAction(section: WidgetSection) : MoreWidgetsAction(section)
