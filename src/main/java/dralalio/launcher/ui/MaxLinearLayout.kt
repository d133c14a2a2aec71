/*
 * Caps the height the layout is measured with: setMaxHeight stores the cap and asks for a new
 * layout, and onMeasure rewrites the parent's height spec before the ordinary LinearLayout
 * measuring runs.
 */
package dralalio.launcher.ui

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

/**
 * A LinearLayout that never grows taller than its maximum height (no limit until one is set).
 */
class MaxLinearLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : LinearLayout(context, attrs) {

    private var maxHeight = Int.MAX_VALUE

    fun setMaxHeight(height: Int) {
        // A layout pass is requested only when the cap really changes.
        if (maxHeight != height) {
            maxHeight = height
            requestLayout()
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var spec = heightMeasureSpec
        if (maxHeight != Int.MAX_VALUE) {
            val size = MeasureSpec.getSize(heightMeasureSpec)
            spec = when (MeasureSpec.getMode(heightMeasureSpec)) {
                // An unbounded parent gets an AT_MOST bound of the cap; otherwise the mode stays
                // and the size shrinks, so EXACTLY 900 with a cap of 600 measures at exactly 600.
                MeasureSpec.UNSPECIFIED -> MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST)
                else -> MeasureSpec.makeMeasureSpec(minOf(size, maxHeight), MeasureSpec.getMode(heightMeasureSpec))
            }
        }
        super.onMeasure(widthMeasureSpec, spec)
    }
}
