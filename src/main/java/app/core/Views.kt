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
    setOnApplyWindowInsetsListener { view, windowInsets ->
        @Suppress("DEPRECATION")
        val insets = Rect(windowInsets.systemWindowInsetLeft, windowInsets.systemWindowInsetTop,
            windowInsets.systemWindowInsetRight, windowInsets.systemWindowInsetBottom)
        listener(view, initialMargins, initialPadding, insets)
        windowInsets
    }
    val applyWindowInsets = { view: View ->
        view.requestApplyInsets()
        view.rootWindowInsets?.let { view.dispatchApplyWindowInsets(it) }
    }
    if (isAttachedToWindow) {
        applyWindowInsets(this)
    } else {
        addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {
                v.removeOnAttachStateChangeListener(this)
                applyWindowInsets(v)
            }

            override fun onViewDetachedFromWindow(v: View) {
            }
        })
    }
}
