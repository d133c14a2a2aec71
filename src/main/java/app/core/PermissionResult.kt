/*
 * The three outcomes that requestPermission maps a request to.
 */
package app.core

enum class PermissionResult {
    GRANTED,
    DENIED,
    SHOW_RATIONALE
}
