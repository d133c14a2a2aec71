/*
 * Scores how heavily each launcher item was used over a rolling 30-day window and turns the result
 * into app suggestions and a stored high-usage count. Ticks and app-list changes call
 * collectUsageStats, which runs collect on the IO dispatcher and then applies its result on the
 * main component scope. The same object also controls whether the phone-overuse survey card is
 * shown, and reacts when the usage-analytics preference is turned on or off.
 */
package app.core

import android.content.SharedPreferences
import androidx.core.content.edit
import androidx.work.WorkManager
import dralalio.launcher.R
import dralalio.launcher.backend.model.common.TakeoutRequestReponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.Request

class UsageSurveyManager(private val appComponent: ServiceRegistrar)
  : TickListener, ListItemBase(intArrayOf(9)),
  SharedPreferences.OnSharedPreferenceChangeListener, NotificationGroupListener {
  /**
   * Time of the last started collection. onTick compares against it, and it starts at zero, so the
   * first tick always collects.
   */
  private var lastCheckTime = 0L
  private fun collect(stats: UsageCount): UsageCount.UsageSurveyResult {
    val registry = appComponent.widgetRepository
    val db = appComponent.database
    // A snapshot is taken under the registry lock, so array indices stay stable while launches are
    // matched to them below. The !! throws if the registry has no entries array.
    val entries = synchronized(registry) { registry.entries!!.copyOf() }
    val usages = Array(entries.size) { index ->
      entries[index]?.let { stats.AppUsage(it) }
    }
    val collectedUsages = registry.collectEntries().map { entry ->
      stats.AppUsage(entry)
    }
    val end = System.currentTimeMillis()
    stats.start = end - USAGE_WINDOW_MS
    val sessions = db.launchDao().query(stats.start, end)
    for (entry in sessions) {
      val info = entry.info
      val type = info.itemType
      // For item index 2 the launch is matched by item type against the collected entries, and the
      // first match wins.
      val usage = when (info.itemIndex) {
        // For index 0 the item type is a slot in the copied array; empty slots give no usage and
        // the launch is skipped.
        0 -> if (type < usages.size) usages[type] else null
        2 -> collectedUsages.firstOrNull { it.entry.id.itemType == type }
        else -> null
      } ?: continue
      val time = entry.time
      if (time >= usage.lastTime) {
        // a launch is weighted by where it falls within the usage window
        val delta = (time - stats.start).toDouble()
        val weights = stats.model.values
        // The index grows with how late a launch falls in the window. With 32 weights, a launch 15
        // days into the 30-day window gives 15/30 × 32 = 16.
        val weightIndex = (delta / USAGE_WINDOW_MS * weights.size).toInt()
        // At index 32 or above, for example a launch exactly at end with 32 weights, the weight is
        // 1.0.
        val value = if (weightIndex < 32) weights[weightIndex] else 1.0
        usage.value += value.toFloat()
        stats.sum += value.toFloat()
        usage.count++
        usage.lastTime = time + MIN_USAGE_THRESHOLD_MS
      }
    }
    val eligible = ArrayList<UsageCount.AppUsage>()
    // The threshold is 3.5% of the summed weight, for example 1.4 when the sum is 40. It can only
    // be set here, after every session has been added.
    stats.threshold = stats.sum * 0.035f
    for (usage in usages) {
      if (usage == null) continue
      usage.update()
      if (stats.isHighUsage(usage)) eligible += usage
    }
    for (usage in collectedUsages) {
      usage.update()
      if (stats.isHighUsage(usage)) eligible += usage
    }
    eligible.sortWith(compareByDescending { it.value })
    val sortedApps = eligible.mapTo(ArrayList()) { it.entry }
    // Blacklisted and suggestion-blacklisted entries are removed after sorting, so the descending
    // order of what remains is kept.
    sortedApps.removeAll(appComponent.appRegistry.blacklist.ignored())
    sortedApps.removeAll(appComponent.appRegistry.suggestionsBlacklist.ignored())
    // A failed save is only reported. The computed result is still returned and applied.
    try {
      db.usageScores().save(usages)
      db.usageScores().update(collectedUsages)
    } catch (e: Exception) {
      ErrorLogger.report(e)
    }
    // The stored count is the weighted sum scaled by 128 and truncated, for example 2.5 gives 320.
    return UsageCount.UsageSurveyResult(sortedApps, (stats.sum * 128.0f).toInt())
  }
  fun setPhoneOveruseSurveyVisible(show: Boolean) {
    PrefsWriter.putBoolean(appComponent.preferences, SHOW_PHONE_OVERUSE_SURVEY, show)
    appComponent.subscriptionTracker.updateSubscription(BatchEvent.WELLBEING_PHONE_OVERUSE_SURVEY, this)
  }
  fun setUsageAnalyticsEnabled(enabled: Boolean) {
    PrefsWriter.putBoolean(appComponent.preferences, ADVANCED_USAGE_ANALYTICS_ENABLED, enabled)
  }
  fun setNextUsageReportTime(time: Long) {
    appComponent.preferences.edit { putLong(NEXT_USAGE_REPORT_TIME, time) }
  }
  fun collectUsageStats() {
    // This is set before the coroutine starts, so ticks that arrive while a collection is running
    // do not start another one within the interval.
    lastCheckTime = System.currentTimeMillis()
    appComponent.launch {
      val stats = UsageCount(appComponent)
      val result = withContext(Dispatchers.IO) { collect(stats) }
      appComponent.preferences.edit { putInt(HIGH_USAGE_COUNT_V2, result.count) }
      // The suggestions are replaced first, and the app list is then refreshed on its own scope.
      appComponent.appRegistry.suggestions.onAppsChanged(result.apps, false)
      val appList = appComponent.appRegistry
      appList.scope.launch { appList.refresh() }
    }
  }

  val isUsageAnalyticsEnabled
    get() = appComponent.preferences.getBoolean(ADVANCED_USAGE_ANALYTICS_ENABLED, false)
  val isPhoneOveruseSurveyShown
    get() = appComponent.preferences.getBoolean(SHOW_PHONE_OVERUSE_SURVEY, true)
  override fun onTick(time: Long) {
    // A collection runs at most once per CHECK_INTERVAL of two hours of tick time.
    if (time - lastCheckTime < CHECK_INTERVAL) return
    collectUsageStats()
  }
  override fun onStop() {}
  override fun onAppsChanged(
    group: BatchGroup?,
    apps1: List<ItemBase>,
    apps2: List<ItemBase>,
    addedApps: Collection<ItemBase>,
    removedApps: Collection<ItemBase>,
    appsChanged: Boolean
  ) {
    // Only real additions or removals trigger a new collection. A change flag alone does not.
    if (addedApps.isNotEmpty() || removedApps.isNotEmpty()) collectUsageStats()
  }
  /**
   * This registers for network, app-list and preference callbacks. Network registration is skipped
   * if this object is already listed.
   */
  init {
    val callbacks = appComponent.networkMonitor.callbacks
    if (!callbacks.listeners.contains(this)) callbacks.listeners.add(this)
    appComponent.appRegistry.listListeners.add(this)
    appComponent.preferences.registerOnSharedPreferenceChangeListener(this)
    if (isPhoneOveruseSurveyShown) {
      // If the survey key was never stored, visibility is decided once from the analytics setting
      // and saved. After that the stored value is used.
      if (!appComponent.preferences.contains(SHOW_PHONE_OVERUSE_SURVEY)) {
        // an explicitly disabled sleep survey also keeps this survey hidden
        val enabled = isUsageAnalyticsEnabled && appComponent.preferences.let { prefs ->
          !(prefs.contains(SLEEP_SURVEY_ENABLED) && !prefs.getBoolean(SLEEP_SURVEY_ENABLED, false))
        }
        setPhoneOveruseSurveyVisible(enabled)
      } else if (appComponent.clientRegistry.getBoolean("disable_phone_overuse_survey") != true) {
        appComponent.subscriptionTracker.updateSubscription(BatchEvent.WELLBEING_PHONE_OVERUSE_SURVEY, this)
      }
    }
  }
  /**
   * Only the analytics key matters here. Turning it off rotates the user id, cancels both upload
   * works and hides the survey.
   */
  override fun onSharedPreferenceChanged(prefs: SharedPreferences?, key: String?) {
    if (key == ADVANCED_USAGE_ANALYTICS_ENABLED) {
      if (isUsageAnalyticsEnabled) {
        UsageReportUpload.schedule(this, appComponent.context, false)
        appComponent.analytics.logEvent("usage_analytics_enabled")
      } else {
        // switch to a newly generated id
        val userId = UsageReportUserId(appComponent.preferences)
        userId.value = userId.generate()
        val workManager = WorkManager.getInstance(appComponent.context)
        workManager.cancelUniqueWork("CustomIconUploadWork.OneTime")
        workManager.cancelUniqueWork("UsageReportUploadWork.Weekly")
        if (isPhoneOveruseSurveyShown) setPhoneOveruseSurveyVisible(false)
        appComponent.analytics.logEvent("usage_analytics_disabled")
      }
    }
  }
  /**
   * Upload needs analytics on, a connection, and the remote flag set to true. A missing flag
   * blocks the upload.
   */
  val canUploadUsageReport
    get() = isUsageAnalyticsEnabled && appComponent.networkMonitor.isOnline() &&
      appComponent.clientRegistry.getBoolean("allow_usage_report_upload") == true
  /**
   * The token is built from the user id's UTF-8 bytes on the Default dispatcher, and the request
   * runs on IO. The same id string is used both in the URL and in the token.
   */
  suspend fun requestTakeout(): TakeoutRequestReponse {
    val userId = UsageReportUserId(appComponent.preferences)
    val payload = userId.toString()
    val token = withContext(Dispatchers.Default) {
      ApiTokens.create(payload.toByteArray(Charsets.UTF_8))
    }
    val request = Request.Builder()
      .url(BackendUrls.url(appComponent.preferences, "api/request-takeout/$payload"))
      .header(ApiClient.TOKEN_HEADER, token.token())
      .build()
    return withContext(Dispatchers.IO) {
      val repository = appComponent.repository
      repository.execute(
        request,
        ResponseCallback(JsonResponseParser(repository, TakeoutRequestReponse.Companion.serializer()))
      )
    }
  }
  override fun isActive(type: BatchEvent): Boolean {
    // Any other event type throws IllegalArgumentException.
    require(type === BatchEvent.WELLBEING_PHONE_OVERUSE_SURVEY)
    return isPhoneOveruseSurveyShown
  }
  override fun buildCard(type: BatchEvent, builder: ActionCard.CardActionHandler): ActionCard {
    require(type === BatchEvent.WELLBEING_PHONE_OVERUSE_SURVEY)
    return ActionCard(
      builder, R.string.survey_arrived, null, R.string.button_show, null, R.drawable.ic_lotus, null, null,
      { _, _ ->
        val activity = builder.context
        val survey = SurveyLauncher(activity)
        // The card's action only starts the survey in the activity's scope and does not wait for
        // it to finish.
        activity.launch { survey.show() }
        Unit
      }, 212
    )
  }

  // The container whose preferences hold the usage settings (read by the upload worker).
  val store: AppDependencies
    get() = appComponent

  fun canUploadUsageReport(): Boolean = canUploadUsageReport

  // Called after a report run; counts again when the check interval has passed.
  fun onCheckInterval(time: Long) = onTick(time)

  /**
   * The first five constants are preference keys. The durations are two hours, 30 days and ten
   * minutes, all in milliseconds.
   */
  companion object {
    private const val SHOW_PHONE_OVERUSE_SURVEY = "dralalio.launcher.key.SHOW_PHONE_OVERUSE_SURVEY"
    private const val SLEEP_SURVEY_ENABLED = "dralalio.launcher.key.SLEEP_SURVEY_ENABLED"
    private const val ADVANCED_USAGE_ANALYTICS_ENABLED = "dralalio.launcher.key.ADVANCED_USAGE_ANALYTICS_ENABLED"
    private const val NEXT_USAGE_REPORT_TIME = "dralalio.launcher.key.NEXT_USAGE_REPORT_TIME"
    private const val HIGH_USAGE_COUNT_V2 = "dralalio.launcher.key.HIGH_USAGE_COUNT_v2"
    private const val CHECK_INTERVAL = 7200000L
    private const val USAGE_WINDOW_MS = 2592000000L
    private const val MIN_USAGE_THRESHOLD_MS = 600000L
  }
}
