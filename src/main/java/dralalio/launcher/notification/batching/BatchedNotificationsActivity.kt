/*
 * Hosts the notification batch sheet as a dialog inside an otherwise empty activity. onCreate
 * themes and inflates the layout, then needs the listener's batcher and finishes at once without
 * one; the sheet is reloaded in the lifecycle scope before the dialog manager shows it, and
 * onDestroy dismisses it.
 */
package dralalio.launcher.notification.batching

import android.os.Bundle
import android.view.ViewGroup
import android.view.WindowManager
import androidx.lifecycle.lifecycleScope
import app.core.DialogOrigin as ActivityType
import app.core.BatchSheet
import app.core.ScrollbarHost
import app.core.WallpaperTheme
import app.core.WidgetScope
import dralalio.launcher.R
import dralalio.launcher.notification.NotificationListener
import kotlinx.coroutines.launch

class BatchedNotificationsActivity : WidgetScope() {
    @JvmField
    var rootView: ViewGroup? = null

    override val windowFlags: Int
        get() = WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
    override val activityType: ActivityType
        get() = ActivityType.NOTIFICATION_BATCH
    /**
     * Throws if read before onCreate assigns rootView, or if the layout has no root_view.
     */
    override val contentRoot: ViewGroup
        get() = rootView!!

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTheme(serviceRegistrar!!.wallpaperTheme.themeRes())

        setContentView(R.layout.empty_activity)
        rootView = findViewById(R.id.root_view)

        val batcher = NotificationListener.getInstance()?.batcher
        if (batcher == null) {
            finish()
            return
        }

        val job = BatchSheet(batcher) {
            // Only calls finish when the activity is not already finishing, so closing the sheet
            // during teardown does not finish it twice.
            if (!isFinishing) {
                finish()
            }
        }
        lifecycleScope.launch {
            job.reload()
            serviceRegistrar!!.dialogManager.showDialog(job, scope = activityType)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        serviceRegistrar!!.dialogManager.dismiss(false)
    }
}

private val WidgetScope.serviceRegistrar: ScrollbarHost?
    get() = appComponent

private fun WallpaperTheme.themeRes(): Int = themeStyle
