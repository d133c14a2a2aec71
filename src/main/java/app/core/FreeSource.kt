package app.core

/**
 * An item of an app's pop-up that stays usable without pro: the pop-up does not lock it.
 */
interface FreeSource
