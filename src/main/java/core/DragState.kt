package core

/**
 * Where a scrollbar drag stands: no section picked yet, the first section picked (the list
 * scrolled to it), or later section changes.
 */
enum class DragState {
  IDLE,
  SCROLLED,
  BLOCKED_SCROLL
}
