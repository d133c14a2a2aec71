package app.core

import android.view.View
import androidx.core.content.ContextCompat
import dralalio.launcher.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.Calendar

/**
 * The yearly usage stats that settings offers: how many times apps were opened from the launcher
 * in [YEAR], counted up in a dialog.
 */
class UsageStatsHandler(@JvmField val services: ScrollbarHost) {

    /**
     * Counts the year's launches and shows them. The dialog also names the part of the year the
     * count covers when the launcher was installed during it.
     */
    suspend fun show() {
        val deps: AppDependencies = services
        val requestedStart = startOfYear(YEAR)
        val requestedEnd = startOfYear(YEAR + 1)
        // Nothing was recorded before the first start, nor after now.
        val firstStart = deps.preferences.getLong("dralalio.launcher.key.FIRST_START_TIME", requestedStart)
        val actualStart = maxOf(requestedStart, minOf(firstStart, requestedEnd))
        val actualEnd = maxOf(actualStart, minOf(requestedEnd, System.currentTimeMillis()))
        val count = withContext(Dispatchers.IO) {
            deps.database.launchDao().query(requestedStart, requestedEnd - 1).size
        }
        val highlightColor = ContextCompat.getColor(deps.context, R.color.niagara_mid_blue)
        withContext(Dispatchers.Main) {
            deps.dialogManager.show(true, false) {
                titleText = deps.context.getString(R.string.pref_yearly_usage_stats, YEAR)
                layoutRes = R.layout.dialog_content_usage_counter
                @Suppress("UNCHECKED_CAST")
                contentFactory = UsageCounterViewBinder(actualEnd, actualStart, requestedEnd, requestedStart, count, highlightColor)
                    as Function2<SimpleDialogSheet, View, Unit>
                setButtonAction(R.string.button_great, null)
            }
        }
    }

    companion object {
        const val YEAR = 2020

        // Midnight of 1 January of year, local time.
        private fun startOfYear(year: Int): Long = Calendar.getInstance().run {
            clear()
            set(year, Calendar.JANUARY, 1)
            timeInMillis
        }
    }
}
