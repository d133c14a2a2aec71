package app.core

import android.graphics.Rect
import android.view.View
import android.view.ViewGroup

/**
 * Calls [listener] with the view, its margins and padding as they were when the listener was
 * added, and the system window insets, each time insets are applied to the view, and once with
 * the window's insets when the view is (or gets) attached: a parent that fits the system windows
 * itself hands its children no insets.
 */
fun View.addPaddingListener(listener: (view: View, initialMargins: Rect, initialPadding: Rect, insets: Rect) -> Unit) {
    val lp = layoutParams as? ViewGroup.MarginLayoutParams
    val initialMargins = Rect(lp?.leftMargin ?: 0, lp?.topMargin ?: 0, lp?.rightMargin ?: 0, lp?.bottomMargin ?: 0)
    val initialPadding = Rect(paddingLeft, paddingTop, paddingRight, paddingBottom)
    @Suppress("DEPRECATION")
    fun apply(view: View, windowInsets: android.view.WindowInsets) = listener(view, initialMargins, initialPadding,
        Rect(windowInsets.systemWindowInsetLeft, windowInsets.systemWindowInsetTop,
            windowInsets.systemWindowInsetRight, windowInsets.systemWindowInsetBottom))
    setOnApplyWindowInsetsListener { view, windowInsets ->
        apply(view, windowInsets)
        windowInsets
    }
    // The window's insets now are applied at once; a window that dispatches none later keeps them
    if (isAttachedToWindow) {
        rootWindowInsets?.let { apply(this, it) }
        requestApplyInsets()
    } else {
        addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {
                v.removeOnAttachStateChangeListener(this)
                v.rootWindowInsets?.let { apply(v, it) }
                v.requestApplyInsets()
            }

            override fun onViewDetachedFromWindow(v: View) {
            }
        })
    }
}
