/*
 * Loads an app's label and icon through the activity's package manager on the IO dispatcher, then
 * sets them on the given views after resuming in the caller's context.
 */
package dralalio.launcher.icon

import android.content.pm.ApplicationInfo
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class AppIconLoader(private val labelView: TextView, private val iconView: AppCompatImageView, private val appInfo: ApplicationInfo, private val activity: ApplyIconPackActivity) {
    suspend fun load() {
        // Label and icon are loaded off the main thread, then applied to the views
        val (label, icon) = withContext(Dispatchers.IO) {
            appInfo.loadLabel(activity.packageManager) to appInfo.loadIcon(activity.packageManager)
        }
        // The views are only touched after withContext returns, so a caller on the main thread
        // updates them there.
        this.labelView.text = label
        this.iconView.setImageDrawable(icon)
    }
}
