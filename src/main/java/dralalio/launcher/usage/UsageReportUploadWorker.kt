/*
 * Builds and uploads a usage report as a WorkManager coroutine job that runs on the IO dispatcher.
 * doWork first checks that uploading is allowed and that a next-report time is stored and has
 * passed. It then snapshots the repository's items under its lock and turns the database rows for
 * the window into report entries. Feed and launch rows are kept only when they match a snapshot
 * item. After a successful upload it clears the usage records up to the window end and moves the
 * next-report time forward; after a connection failure it asks WorkManager to retry.
 */
package dralalio.launcher.usage

import android.content.Context
import android.content.SharedPreferences
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import app.core.ActivityEntry
import app.core.ScrollbarHost.AppContextHolder
import app.core.ApiClient
import app.core.DeviceId
import app.core.EditableItem
import app.core.ErrorLogger
import app.core.ItemModel
import app.core.ItemBase
import app.core.UploadMode
import app.core.UsageSurveyManager
import app.core.WidgetRepository
import dralalio.launcher.backend.model.common.UsageReport
import dralalio.launcher.notification.NotificationListener
import dralalio.launcher.savesystem.Database
import dralalio.launcher.util.ServerConnectionException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * Worker that uploads usage report to server if we need to
 */

class UsageReportUploadWorker(context: Context,
                              parameters: WorkerParameters) : CoroutineWorker(context, parameters), KoinComponent {

    companion object {
        /**
         * Preference key holding the epoch-millisecond time of the next report, compared against
         * System.currentTimeMillis(); doWork reads it through usageStore's preferences, not the
         * injected preferences.
         */
        const val nextReportTimeKey = "dralalio.launcher.key.NEXT_USAGE_REPORT_TIME"
    }

    private val usageStore: UsageSurveyManager by inject()
    private val appInfo: AppContextHolder by inject()
    val database: Database by inject()
    private val repository: WidgetRepository by inject()
    private val apiClient: ApiClient by inject()
    private val preferences: SharedPreferences by inject()


    override suspend fun doWork(): Result {
        return withContext(Dispatchers.IO) {
            // check if we can upload usage report
            if (!usageStore.canUploadUsageReport()) return@withContext Result.failure()

            // check if should upload
            val nextReportTime = usageStore.store.preferences.getLong(nextReportTimeKey, 0)
            // A missing key reads as 0, so the job fails without uploading until some time has
            // been stored.
            if (nextReportTime == 0L) return@withContext Result.failure()
            val now = System.currentTimeMillis()
            // If the scheduled time has not passed yet, the whole report block is skipped and the
            // job goes straight to onCheckInterval and success.
            if (now > nextReportTime) {
                val startTime = nextReportTime
                // The window stops one millisecond short of now, and now is the value handed to
                // setNextUsageReportTime after a successful upload.
                val endTime = now - 1
                val userId = DeviceId(preferences).uuid

                // create report
                val items = LinkedHashMap<Any, ItemBase>()
                // collect every known item by its key so usage records can be matched to it
                synchronized(repository) {
                    // The activities collection can hold nulls, which are skipped.
                    for (entry in repository.activities) {
                        if (entry != null) {
                            items[entry.key] = entry
                        }
                    }
                    for (entry in repository.shortcuts) {
                        items[entry.key] = entry
                    }
                    for (widget in repository.widgetHost.storage.widgetDao().all()) {
                        // Each stored widget row is wrapped so it can be matched by key like the
                        // other items.
                        val entry = EditableItem(repository.widgetHost, widget)
                        items[entry.key] = entry
                    }
                }

                // mapNotNull drops any record whose key has no item in the snapshot, so usage of
                // items no longer in the repository is left out of the report.
                val feed = database.usage().feed(startTime, endTime)
                        .mapNotNull {
                            items[it.key]?.let { model ->
                                UsageReport.FeedEntry(
                                        model.category.id,
                                        getEntryName(model),
                                        it.key.identifier,
                                        it.id,
                                        it.timestamp,
                                        it.duration,
                                )
                            }
                        }
                val launches = database.launches().list(startTime, endTime)
                        .mapNotNull {
                            items[it.key]?.let { model ->
                                UsageReport.Launch(
                                        model.category.id,
                                        getEntryName(model),
                                        it.key.identifier,
                                        it.id,
                                        it.timestamp,
                                        it.source,
                                        it.duration
                                )
                            }
                        }
                // Notification, activity and survey rows are not matched against items, so every
                // row in the window is included.
                val notifications = database.notifications().list(startTime, endTime)
                        .map {
                            UsageReport.Notification(
                                    it.packageName,
                                    it.postTime,
                                    it.removeTime,
                                    it.category,
                                    it.priority,
                                    it.ongoing,
                                    it.clearable,
                                    it.interacted,
                                    it.channel
                            )
                        }
                val activity = database.activity().list(startTime, endTime)
                        .map {
                            UsageReport.Activity(
                                    it.id,
                                    it.type,
                                    it.timestamp,
                                    it.duration,
                                    it.extra,
                            )
                        }
                val surveyResults = database.surveys().list(startTime, endTime)
                        .map {
                            UsageReport.SurveyResult(
                                    it.id,
                                    it.surveyId,
                                    it.question,
                                    it.answer,
                                    it.timestamp,
                                    it.duration,
                            )
                        }

                val hasNotifications = NotificationListener.getInstance()?.connection != null
                val analyticsEnabled = usageStore.isUsageAnalyticsEnabled
                // Bit mask of what the report may contain: 2 when the notification listener has a
                // connection and 1 when analytics is enabled. For example, both gives 3, and only
                // notifications gives 2.
                val allowedBy = (if (hasNotifications) 2 else 0) or if (analyticsEnabled) 1 else 0
                val report = UsageReport(
                        userId,
                        475,
                        now,
                        startTime,
                        now,
                        appInfo.version,
                        allowedBy,
                        feed,
                        launches,
                        notifications,
                        activity,
                        surveyResults
                )

                // Only ServerConnectionException is turned into false; any other exception from
                // createRequest or upload propagates out of doWork.
                val uploaded = try {
                    apiClient.upload(apiClient.createRequest(UsageReport.serializer(), report, "usage-report", false), UploadMode.DEFAULT)
                    true
                } catch (ex: ServerConnectionException) {
                    false
                }

                if (uploaded) {
                    // clear data
                    try {
                        // If clearing throws, the error is logged, the next-report time may be
                        // left unchanged, and the job still reports success.
                        database.usage().clear(endTime)
                        // The next report starts where this one ended.
                        usageStore.setNextUsageReportTime(now)
                    } catch (ex: Exception) {
                        ErrorLogger.report(ex)
                    }
                } else {
                    // Retrying leaves the stored next-report time untouched, so the next attempt
                    // reports the same start time with a later end.
                    return@withContext Result.retry()
                }
            }
            // Runs on every success path, including the runs where the report time has not yet
            // arrived.
            usageStore.onCheckInterval(now)
            Result.success()
        }
    }

    /**
     * Only ItemModel yields a package name, and EditableItem yields its label only when flag bit 4
     * is set; everything else, including ActivityEntry, which is tested first and so takes that
     * branch even if it would also match a later one, gives null.
     */
    fun getEntryName(item: ItemBase): String? {
        return when (item) {
            is ActivityEntry -> null
            is ItemModel -> item.component.packageName
            is EditableItem -> if ((item.flags and 4) == 4) {
                item.label
            } else {
                null
            }
            else -> null
        }
    }

}
