package app.core

import android.content.Context
import android.text.format.DateFormat
import java.util.Date

/**
 * Writes a time of day as the user's clock setting shows it (12 or 24 hours).
 */
class TimeFormatter(private val context: Context) {
    fun format(time: Long): CharSequence = DateFormat.getTimeFormat(context).format(Date(time))
}
