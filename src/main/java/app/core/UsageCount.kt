package app.core

import org.koin.core.component.KoinComponent

/** The item's id, by type and index. */
val ItemBase.id: ItemInfoId
    get() = itemId

/**
 * One count of the usage of the launchable items over a window (start to now): each launch is
 * weighted by how recent it is, and items whose weight reaches the threshold count as highly
 * used. appComponent is the container the count runs for.
 */
class UsageCount(val appComponent: KoinComponent) {
    var start = 0L
    var sum = 0f
    var threshold = 0f
    val model = WeightModel

    fun isHighUsage(usage: AppUsage): Boolean = usage.count > 0 && usage.value >= threshold

    /** The weighted launches of one item. */
    inner class AppUsage(val entry: ItemBase) {
        var value = 0f
        var count = 0
        // While counting, the time before which a launch is not counted again.
        var lastTime = start

        /** Ends the count: the last time becomes that of the last counted launch. */
        fun update() {
            if (count > 0) lastTime -= MIN_LAUNCH_GAP_MS
        }
    }

    /** The highly used items, most used first, and the total weight scaled by 128. */
    class UsageSurveyResult(val apps: List<ItemBase>, val count: Int)

    /**
     * The weight of a launch by where it falls in the window, in 32 steps: a launch at the end of
     * the window weighs 1, one a week earlier about half as much.
     */
    object WeightModel {
        @JvmField
        val values = DoubleArray(32) { i -> Math.pow(0.5, (31 - i) / 7.5) }
    }

    companion object {
        const val MIN_LAUNCH_GAP_MS = 600000L
    }
}
