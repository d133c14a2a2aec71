package app.core

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/**
 * The widget area of the home screen: [widgetHost] holds the widget views, and the online state
 * of the device is passed on to it so that widgets redraw when the network comes back.
 */
class WidgetController(val widgetHost: WidgetHost) {

    private var connected = false

    fun setOnline(online: Boolean) {
        val changed = online != connected
        connected = online
        if (changed && online) {
            widgetHost.requestLayout()
            widgetHost.invalidate()
        }
    }

    /** The view group the home widgets are added to; moved as a whole by [positionFrame]. */
    class WidgetHost(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

        /** Moves the widget frame to the given vertical offset; 0 is its place in the layout. */
        fun positionFrame(offset: Int) {
            translationY = offset.toFloat()
        }
    }
}
