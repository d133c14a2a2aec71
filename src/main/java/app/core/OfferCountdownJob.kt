/*
 * Keeps an offer's "ends in" label current on its timer view, suspending a second between updates,
 * until the remaining time reaches zero. The label is built from the purchase_pro_offer_ends_in
 * string resource, with the formatted time left as its argument.
 */
package app.core

import dralalio.launcher.R
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.delay
import java.text.DecimalFormat

// Ticks the countdown once per second; every 100 ticks the remaining time is recomputed from the clock.
suspend fun runOfferCountdownJob(
    endMillis: Long,
    offer: LifecycleTarget.Offer,
    contextHolder: LifecycleTarget,
) {
    val formatter = DecimalFormat("00")
    while (true) {
        val remaining = Ref.LongRef()
        val now = System.currentTimeMillis()
        // A deadline already in the past clamps to zero, so the zero time is shown once and the
        // job then returns.
        remaining.element = maxOf(0L, (endMillis - now) / 1000)
        for (step in 0..99) {
            if (step > 0) remaining.element -= 1
            val dueSeconds = remaining.element
            val seconds = dueSeconds % 60
            val minutes = (dueSeconds / 60) % 60
            val hours = (dueSeconds / 3600) % 24
            val days = dueSeconds / 86400
            // Beyond three days, days get their own field: 352,805 s is 4 d 2 h 0 min 5 s, giving
            // 04:02:00:05. Otherwise days fold into hours: 90,061 s is 1 d 1 h 1 min 1 s, giving
            // 25:01:01.
            val timeLeft = if (days > 3) {
                "${formatter.format(days)}:${formatter.format(hours)}:${formatter.format(minutes)}:${formatter.format(seconds)}"
            } else {
                val hoursLeft = days * 24 + hours
                "${formatter.format(hoursLeft)}:${formatter.format(minutes)}:${formatter.format(seconds)}"
            }
            offer.timerView.text = contextHolder.context.getString(R.string.purchase_pro_offer_ends_in, timeLeft)
            // Checked after the text is set, so the final zero time is displayed before returning.
            if (remaining.element == 0L) return
            delay(1000)
        }
    }
}
