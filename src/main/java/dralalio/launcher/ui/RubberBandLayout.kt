package dralalio.launcher.ui

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/**
 * A frame whose content follows a drag past its edge and springs back: setOffset moves the
 * children by the given distance, damped so that the further the drag, the less they follow.
 */
open class RubberBandLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : FrameLayout(context, attrs, defStyleAttr) {

    var offset = 0f
        private set

    fun setOffset(distance: Float) {
        offset = distance
        val limit = height.coerceAtLeast(1).toFloat()
        // Damped: the content moves at most a third of the view height, however far the drag goes.
        val damped = if (distance == 0f) 0f else limit / 3f * (distance / (Math.abs(distance) + limit))
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (distance == 0f) {
                child.animate().translationY(0f).setDuration(200L).start()
            } else {
                child.animate().cancel()
                child.translationY = damped
            }
        }
    }
}
