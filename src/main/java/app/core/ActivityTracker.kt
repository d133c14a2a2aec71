/*
 * Records phone-use and physical-activity sessions in the session database, and runs the sleep
 * survey prompt card. A screen broadcast receiver marks when the screen turns on. When the screen
 * turns off, it stores a type 1 session for the time the screen was on. While activity recognition
 * is running, the same screen-off step also stores the current activity session from
 * computeSession. The analytics preference controls Play services activity recognition.
 * updateActivityRecognition compares the preference with a cached flag and starts or stops
 * transition and sleep-segment updates through one shared PendingIntent. The sleep-survey
 * preferences decide whether the survey card is active, and the card opens a colored choice
 * dialog.
 */
package app.core

import android.Manifest
import android.app.AlarmManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.os.SystemClock
import androidx.annotation.CheckResult
import androidx.annotation.DrawableRes
import androidx.annotation.IdRes
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import app.core.ActionCard.CardActionHandler
import dralalio.launcher.R
import dralalio.launcher.usage.activity.ActivityRecognitionReceiver
import dralalio.launcher.util.SwitchCaseException
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.location.ActivityRecognition
import com.google.android.gms.location.ActivityTransition
import com.google.android.gms.location.ActivityTransitionEvent
import com.google.android.gms.location.ActivityTransitionRequest
import com.google.android.gms.location.DetectedActivity
import com.google.android.gms.location.SleepSegmentRequest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.math.abs

/**
 * Acts as its own preference listener and as the NotificationGroupListener for the
 * WELLBEING_SLEEP_SURVEY event; isActive and buildCard accept only that event.
 */
class ActivityTracker(val dependencies: AppDependencies) :
    SharedPreferences.OnSharedPreferenceChangeListener, NotificationGroupListener {

    enum class ScreenEvent {
        SCREEN_ON, SCREEN_OFF
    }

    /**
     * One answer in the sleep survey: buildCard gives responseType 0 to 4, an icon and the view id
     * it is bound to.
     */
    data class SleepSurveyChoice(
        val responseType: Int, @DrawableRes val drawableRes: Int, @IdRes val idRes: Int
    )

    interface ScreenEventListener {
        fun onScreenEvent(event: ScreenEvent, timestampMs: Long)
    }

    val context: Context = dependencies.context
    val preferences = dependencies.preferences
    private val sessionRepository = dependencies.database.sessionDao()

    /**
     * True only after the transition and sleep requests have been sent, and reset when they are
     * removed; the stop branch and the screen-off handler depend on it.
     */
    private var recognitionStarted = false
    /**
     * Last preference value seen by updateActivityRecognition, so a repeated call with an
     * unchanged setting does nothing.
     */
    private var analyticsEnabled = false
    /**
     * Starts at construction time, so a screen-off that arrives before any screen-on produces a
     * session that begins when the tracker was created.
     */
    private var screenOnTime = System.currentTimeMillis()
    /**
     * The transition event the current activity began with; computeSession measures its session
     * from this event.
     */
    var lastActivityEvent: ActivityTransitionEvent? = null
    /**
     * Null until computeSession first records an event start; used to snap nearby starts together.
     */
    private var lastSessionTime: Long? = null

    var screenEventListener: ScreenEventListener? = null

    // The start of the last computed session; 0 clears it, so the next session is not snapped.
    var lastUpdateTime: Long
        get() = lastSessionTime ?: 0L
        set(value) {
            lastSessionTime = value
        }

    /**
     * Created once, on first use, and then reused, so the removal calls get the same PendingIntent
     * that the requests used. FLAG_CANCEL_CURRENT replaces any earlier broadcast intent with
     * request code 0.
     */
    private val activityPendingIntent: Lazy<PendingIntent> = lazy(LazyThreadSafetyMode.NONE) {
        PendingIntent.getBroadcast(
            context, 0, Intent(context, ActivityRecognitionReceiver::class.java),
            // Mutable: Play services adds the results to it.
            PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_MUTABLE
        )
    }

    /**
     * Registered with no handler, so broadcasts reach it on the main thread; slow work is moved
     * into a coroutine.
     */
    private val screenReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val time = System.currentTimeMillis()
            when (intent.action) {
                Intent.ACTION_SCREEN_ON -> {
                    screenOnTime = time
                    screenEventListener?.onScreenEvent(ScreenEvent.SCREEN_ON, time)
                }
                Intent.ACTION_SCREEN_OFF -> {
                    // Stores the screen session first, then notifies the listener, then stores the
                    // activity session, which ends at the screen-off time with no end event.
                    dependencies.launch {
                        // Type 1: phone interaction while the screen was on.
                        val session = Session(
                            dependencies, 1, screenOnTime, time
                        )
                        insertSession(session)
                        screenEventListener?.onScreenEvent(ScreenEvent.SCREEN_OFF, time)
                        if (recognitionStarted) {
                            val activitySession = computeSession()
                            if (activitySession != null) {
                                sessionRepository.insert(activitySession)
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Registers the listener before the first updateActivityRecognition call. Because
     * analyticsEnabled starts false, that call only does work when the preference is already true.
     */
    init {
        preferences.registerOnSharedPreferenceChangeListener(this)
        updateActivityRecognition()
        dependencies.subscriptionTracker.updateSubscription(BatchEvent.WELLBEING_SLEEP_SURVEY, this)
        context.registerReceiver(
            screenReceiver,
            IntentFilter().apply {
                addAction(Intent.ACTION_SCREEN_ON)
                addAction(Intent.ACTION_SCREEN_OFF)
            },
            null,
            null
        )
    }

    fun isActivityAnalyticsEnabled() =
        preferences.getBoolean(KEY_ACTIVITY_ANALYTICS_ENABLED, false)

    // Adds the enter and exit transitions for the given activity type.
    fun addActivityTransitions(activityTransitions: MutableCollection<ActivityTransition>, activityType: Int) {
        activityTransitions.add(createActivityTransition(activityType, ActivityTransition.ACTIVITY_TRANSITION_ENTER))
        activityTransitions.add(createActivityTransition(activityType, ActivityTransition.ACTIVITY_TRANSITION_EXIT))
    }

    // Save a list of recorded activity sessions to database.
    suspend fun saveSessions(sessions: List<Session>) {
        // Failures are reported and swallowed, so callers never see a database exception.
        try {
            sessionRepository.insertAll(sessions)
        } catch (e: Exception) {
            ErrorLogger.report(e)
        }
    }

    suspend fun saveActivitySessions(sessions: List<Session>) = saveSessions(sessions)

    fun setActivityAnalyticsEnabled(enabled: Boolean) =
        PrefsWriter.putBoolean(preferences, KEY_ACTIVITY_ANALYTICS_ENABLED, enabled)

    // The settings switch: turning it on asks for the permission first, and is done once it is given.
    fun requestActivityAnalytics(enabled: Boolean) = dependencies.launch(Dispatchers.Main) {
        // Disabling applies at once; enabling waits for the permission request on Main and is
        // dropped unless the result is GRANTED.
        if (!enabled || dependencies.workScheduler.requestPermission(getActivityPermission()) == PermissionResult.GRANTED) {
            setActivityAnalyticsEnabled(enabled)
        }
    }

    suspend fun insertSession(session: Session) {
        try {
            sessionRepository.insert(session)
        } catch (e: Exception) {
            ErrorLogger.report(e, null)
        }
    }

    /**
     * Returns a session for the last activity event, ending at the given activity event or now.
     * Null will be returned if there is no matching activity record or the span is too short.
     */
    fun computeSession(activityEvent: ActivityTransitionEvent? = null): Session? {
        // With an end event, the last event must have the same activity type; without one, any
        // last event will do. A null last event gives null.
        val lastEvent = lastActivityEvent.takeIf {
            activityEvent == null || it?.activityType == activityEvent.activityType
        } ?: return null
        val type = mapActivityType(lastEvent.activityType)
        val currentTimeNanos = SystemClock.elapsedRealtimeNanos()
        val currentTime = System.currentTimeMillis()
        // Converts the elapsed-realtime stamp into wall time. For example, an event
        // 300,000,000,000 ns before now gives eventStart = currentTime − 300,000 ms.
        val eventStart = currentTime - (currentTimeNanos - lastEvent.elapsedRealTimeNanos) / 1000000
        var start = eventStart
        val lastSessionTime = lastSessionTime
        // If the previous start lies within 1 s of this one, it is reused, so repeated
        // computations for the same event keep one start value.
        if (lastSessionTime != null && abs(lastSessionTime - eventStart) < 1000) {
            start = lastSessionTime
        }
        var end = currentTime
        if (activityEvent != null) {
            // The end moves back by the end event's age. For example, an event 2,000,000,000 ns
            // old moves end 2,000 ms before now.
            end -= (currentTimeNanos - activityEvent.elapsedRealTimeNanos) / 1000000
        }

        // Skip sessions shorter than one minute.
        if (end - eventStart < 60 * 1000) {
            return null
        }
        // Stores the unsnapped start even when start was snapped; this runs only for sessions that
        // pass the one-minute check.
        this.lastSessionTime = eventStart

        // Create a new session with the respective information.
        return Session(dependencies, type, start, end)
    }

    /**
     * True only when surveys are enabled and the stored sleep time T satisfies T + 3 h > now. With
     * the default T = 0 it is false.
     */
    override fun isActive(type: BatchEvent) = run {
        require(type == BatchEvent.WELLBEING_SLEEP_SURVEY)
        val enabled = preferences.getBoolean("dralalio.launcher.key.SLEEP_SURVEY_ENABLED", false)
        enabled && preferences.getLong("dralalio.launcher.key.SURVEY_SLEEP_TIME", 0) +
            3 * AlarmManager.INTERVAL_HOUR > System.currentTimeMillis()
    }

    override fun buildCard(type: BatchEvent, handler: CardActionHandler): ActionCard = run {
        require(type == BatchEvent.WELLBEING_SLEEP_SURVEY)
        ActionCard(
            handler, R.string.survey_arrived, null, R.string.button_show, null, R.drawable.ic_lotus,
            null, null, { _, _ ->
                val choices = arrayListOf(
                    SleepSurveyChoice(
                        0, R.drawable.ic_sentiment_very_dissatisfied_24dp, R.id.image_view_1
                    ),
                    SleepSurveyChoice(
                        1, R.drawable.ic_sentiment_dissatisfied_24dp, R.id.image_view_2
                    ),
                    SleepSurveyChoice(
                        2, R.drawable.ic_sentiment_neutral_24dp, R.id.image_view_3
                    ),
                    SleepSurveyChoice(
                        3, R.drawable.ic_sentiment_satisfied_24dp, R.id.image_view_4
                    ),
                    SleepSurveyChoice(
                        4, R.drawable.ic_sentiment_very_satisfied_24dp, R.id.image_view_5
                    )
                )
                // require keeps midPoint above zero, so position / midPoint never divides by zero.
                val count = choices.size
                require(count > 0)
                val colors = ArrayList<Int>(count)
                val startColor = ContextCompat.getColor(context, R.color.niagara_mid_blue)
                val midColor = ContextCompat.getColor(context, R.color.niagara_mid_blue_variant)
                val endColor = ContextCompat.getColor(context, R.color.niagara_dark_blue_variant)
                val total = count.toFloat()
                // The first 40 % blend from the start to the middle color, the rest to the end color.
                val midPoint = 0.4f * total
                // With 5 choices, total = 5 and midPoint = 2.0. Indexes 0 to 2 blend start to mid
                // at ratios 0, 0.5 and 1. Indexes 3 and 4 blend mid to end at ratios 1/3 and 2/3,
                // so endColor itself is never reached.
                for (index in 0 until count) {
                    val position = index.toFloat()
                    colors.add(
                        if (position <= midPoint) {
                            ColorUtils.blendARGB(startColor, midColor, position / midPoint)
                        } else {
                            ColorUtils.blendARGB(midColor, endColor, (position - midPoint) / (total - midPoint))
                        }
                    )
                }
                // Reversing the list gives choice 0 the darkest blend (index 4) and choice 4 the
                // plain startColor.
                val dialog = SleepSurveyDialog(
                    choices, colors.reversed(), this@ActivityTracker
                )
                dependencies.dialogManager.showDialog(dialog)
                Unit
            }, 212
        )
    }

    fun isActivityTrackingAllowed(): Boolean =
        isActivityAnalyticsEnabled() &&
            dependencies.workScheduler.checkPermission(getActivityPermission())

    private fun createActivityTransition(activityType: Int, transitionType: Int) =
        ActivityTransition.Builder()
            .setActivityType(activityType)
            .setActivityTransition(transitionType)
            .build()

    // Updates the activity recognition requests on Activity Tracking setting changes.
    fun updateActivityRecognition() {
        // isActivityAnalyticsEnabled is read again below instead of being passed along.
        if (analyticsEnabled == isActivityAnalyticsEnabled()) {
            return
        }
        // The cache is updated before the remote-flag check, so when the flag blocks a start,
        // later calls return early until the preference changes.
        analyticsEnabled = isActivityAnalyticsEnabled()
        if (isActivityAnalyticsEnabled()) {
            if (dependencies.analyticsService.getBoolean("disable_activity_recognition") == true) {
                return
            }
            dependencies.launch {
                // Check initial permissions.
                if (!dependencies.workScheduler.checkPermission(getActivityPermission())) {
                    return@launch
                }
                // The Play services availability check runs on IO; the coroutine then continues on
                // the dependencies' own dispatcher.
                val playServicesAvailable = withContext(Dispatchers.IO) {
                    GoogleApiAvailability.getInstance()
                        .isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS
                }
                if (!playServicesAvailable) {
                    return@launch
                }

                // Activity recognition start
                if (isActivityAnalyticsEnabled() && !recognitionStarted) {
                    val intent = activityPendingIntent.value
                    val client = ActivityRecognition.getClient(context)
                    // Sleep segments and activity transitions are both delivered to the same
                    // receiver intent.
                    client.requestSleepSegmentUpdates(intent, SleepSegmentRequest(1))
                        .addOnCompleteListener(ActivityTaskListener)
                    // Enter and exit transitions for five types give ten transitions in all;
                    // mapActivityType covers exactly these five.
                    val transitions = ArrayList<ActivityTransition>()
                    addActivityTransitions(transitions, DetectedActivity.STILL)
                    addActivityTransitions(transitions, DetectedActivity.WALKING)
                    addActivityTransitions(transitions, DetectedActivity.RUNNING)
                    addActivityTransitions(transitions, DetectedActivity.ON_BICYCLE)
                    addActivityTransitions(transitions, DetectedActivity.IN_VEHICLE)
                    val activityTransitionRequest = ActivityTransitionRequest(transitions)
                    client.requestActivityTransitionUpdates(activityTransitionRequest, intent)
                        .addOnCompleteListener(ActivityTaskListener)
                    // Set only after both requests are sent; if the permission or Play services
                    // check fails, it stays false and the stop branch will not run.
                    recognitionStarted = true
                }
            }
        } else if (recognitionStarted) {
            // Activity recognition stop
            val intent = activityPendingIntent.value
            val client = ActivityRecognition.getClient(context)
            client.removeActivityTransitionUpdates(intent)
                .addOnCompleteListener(ActivityTaskListener)
            client.removeSleepSegmentUpdates(intent)
                .addOnCompleteListener(ActivityTaskListener)
            recognitionStarted = false
        }
    }

    // Returns the activity recognition permission used on this platform.
    @CheckResult
    fun getActivityPermission() = if (Platform.isAtLeastQ) {
        // From Android Q on, the runtime permission is used; older platforms use the Play services
        // permission string.
        Manifest.permission.ACTIVITY_RECOGNITION
    } else {
        "com.google.android.gms.permission.ACTIVITY_RECOGNITION"
    }

    override fun onSharedPreferenceChanged(preferences: SharedPreferences, key: String?) {
        when (key) {
            KEY_ACTIVITY_ANALYTICS_ENABLED -> {
                // Runs first, so analyticsEnabled already holds the new value when the branch
                // below reads it.
                updateActivityRecognition()
                if (analyticsEnabled) {
                    dependencies.analytics.logEvent("physical_activity_analytics_enabled")

                    // Enable sleep surveys together with activity analytics.
                    PrefsWriter.putBoolean(this.preferences, "dralalio.launcher.key.SLEEP_SURVEY_ENABLED", true)
                } else {
                    dependencies.analytics.logEvent("physical_activity_analytics_disabled")
                }
            }
            "dralalio.launcher.key.SLEEP_SURVEY_ENABLED",
            "dralalio.launcher.key.SURVEY_SLEEP_TIME" -> {
                // Sleep survey settings changed, refresh the survey prompt.
                dependencies.subscriptionTracker.updateSubscription(
                    BatchEvent.WELLBEING_SLEEP_SURVEY, this
                )
            }
        }
    }

    companion object {
        private const val KEY_ACTIVITY_ANALYTICS_ENABLED =
            "dralalio.launcher.key.ACTIVITY_ANALYTICS_ENABLED"

        // Maps a detected activity type to the session activity code used by getActivityEmoji.
        fun mapActivityType(activityType: Int): Int = when (activityType) {
            // Session codes 2 to 6 come from here; code 1 is the screen session. Any other
            // detected type throws SwitchCaseException.
            DetectedActivity.IN_VEHICLE -> 6
            DetectedActivity.ON_BICYCLE -> 5
            DetectedActivity.STILL -> 2
            DetectedActivity.WALKING -> 3
            DetectedActivity.RUNNING -> 4
            else -> throw SwitchCaseException(activityType)
        }

        // Returns the emoji representation of the given activity.
        fun getActivityEmoji(activity: Int): String = when (activity) {
            // Covers codes 0 to 6; any other code throws SwitchCaseException.
            0 -> "\uD83D\uDECC"
            1 -> "\uD83D\uDCF1"
            2 -> "\u23F8"
            3 -> "\uD83D\uDEB6\u200D\u2642\uFE0F"
            4 -> "\uD83C\uDFC3\u200D\u2640\uFE0F"
            5 -> "\uD83D\uDEB2"
            6 -> "\uD83D\uDE97"
            else -> throw SwitchCaseException(activity)
        }
    }
}
