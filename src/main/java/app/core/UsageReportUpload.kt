package app.core

import android.content.Context
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.ListenableWorker
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import java.util.concurrent.TimeUnit

/**
 * Schedules the weekly usage report upload. The first report covers usage from the moment the
 * upload was scheduled.
 */
object UsageReportUpload {
    const val WORK_NAME = "UsageReportUploadWork.Weekly"
    const val WORKER_CLASS = "dralalio.launcher.usage.UsageReportUploadWorker"

    // The worker is named rather than linked, as WorkManager itself stores it, so scheduling does
    // not load the report code.
    private fun workerClass(): Class<out ListenableWorker> =
        Class.forName(WORKER_CLASS).asSubclass(ListenableWorker::class.java)

    /** With replace false an upload that is already scheduled is kept as it is. */
    @JvmStatic
    fun schedule(manager: UsageSurveyManager, context: Context, replace: Boolean) {
        manager.setNextUsageReportTime(System.currentTimeMillis())
        val request = PeriodicWorkRequest.Builder(workerClass(), 7, TimeUnit.DAYS)
            .setConstraints(Constraints.Builder().setRequiredNetworkType(NetworkType.UNMETERED).build())
            .build()
        WorkManager.getInstance(context).enqueueUniquePeriodicWork(
            WORK_NAME,
            if (replace) ExistingPeriodicWorkPolicy.REPLACE else ExistingPeriodicWorkPolicy.KEEP,
            request
        )
    }
}
