/*
 * Turns activity-recognition broadcasts into saved activity sessions. Each intent carries either
 * activity transition results or sleep segment results. Each branch deserializes its payload and
 * returns early when nothing usable remains. Otherwise it launches a coroutine on the application
 * container that builds Session objects and passes them to the tracker's saveActivitySessions.
 * Transition handling depends on tracker state: an entering event stores itself on the tracker,
 * and a later exiting event is handed to computeSession.
 */
package dralalio.launcher.usage.activity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.widget.Toast
import com.google.android.gms.location.ActivityTransitionEvent
import app.core.Session
import app.core.ActivityTracker
import app.core.ScrollbarHost
import app.core.ListUtils
import app.core.ParcelSerializer
import app.core.Registry
import com.google.android.gms.location.SleepSegmentEvent
import com.google.android.gms.location.ActivityTransitionResult
import dralalio.launcher.core.LauncherApplication
import dralalio.launcher.util.SwitchCaseException
import kotlinx.coroutines.launch
import java.util.ArrayList
import java.util.Collections
import java.util.Objects
import org.koin.core.component.get

class ActivityRecognitionReceiver : BroadcastReceiver() {
  override fun onReceive(context: Context, intent: Intent) {
    "onReceive(): $intent"

    val entries: List<Registry.Entry> = Registry.entries

    if (intent.hasExtra("com.google.android.location.internal.EXTRA_ACTIVITY_TRANSITION_RESULT")) {

      // Transition result is delivered as a serialized parcelable.
      val result: ActivityTransitionResult? =
        if (!intent.hasExtra("com.google.android.location.internal.EXTRA_ACTIVITY_TRANSITION_RESULT")) {
          null
        } else {
          intent.getByteArrayExtra("com.google.android.location.internal.EXTRA_ACTIVITY_TRANSITION_RESULT")
            ?.let { ParcelSerializer.deserialize(it, ActivityTransitionResult.CREATOR) as ActivityTransitionResult }
        }
      val transitionEvents: List<ActivityTransitionEvent>? = result?.transitionEvents
      // Returns when the extra holds no bytes, fails to yield a result, or the result has no
      // events.
      if (transitionEvents.isNullOrEmpty()) return

      val dependencies: ScrollbarHost = LauncherApplication.get(context)
      val tracker: ActivityTracker = dependencies.activityTracker
      val ctx: Context = tracker.context

      // The events are processed asynchronously in the container's scope, so this work can still
      // be running after onReceive has returned.
      dependencies.launch {
        val sessions = ArrayList<Session>()
        transitionEvents.forEach {

          if (LauncherApplication.debuggable) {
            // In debuggable builds, exit events get a prefix on the toast so they can be told
            // apart from enter events.
            val icon: String =
              if (it.transitionType == 1) "🚫" else ""
            Toast.makeText(
              ctx,
              icon + ActivityTracker.getActivityEmoji(
                ActivityTracker.mapActivityType(
                  it.activityType
                )
              ),
              Toast.LENGTH_SHORT
            )
              .show()
          }

          // Type 1 is an exit, which computes a session from the tracker's stored state. Type 0 is
          // an enter, which records the event, resets lastUpdateTime to 0 and yields no session.
          // Any other type throws.
          val session: Session? = when (it.transitionType) {
            1 -> tracker.computeSession(
              it
            )
            0 -> {
              tracker.lastActivityEvent = it
              tracker.lastUpdateTime = 0L
              null
            }
            else -> throw SwitchCaseException(it.transitionType)
          }

          // Add the session if it exists.
          if (session != null) sessions.add(session)
        }

        // A batch holding only enter events produces no sessions, so nothing is saved.
        if (sessions.isNotEmpty()) {
          tracker.saveActivitySessions(sessions)
        }
      }

    } else if (intent.hasExtra("com.google.android.location.internal.EXTRA_SLEEP_SEGMENT_RESULT")) {

      // Sleep segment.
      val events: List<SleepSegmentEvent> =
        if (!intent.hasExtra("com.google.android.location.internal.EXTRA_SLEEP_SEGMENT_RESULT")) {
          Collections.emptyList()
        } else {
          val serializableExtra =
            intent.getSerializableExtra("com.google.android.location.internal.EXTRA_SLEEP_SEGMENT_RESULT") as ArrayList<*>?
          if (serializableExtra == null) {
            Collections.emptyList()
          } else {
            // Each list element must be a byte array holding a parceled SleepSegmentEvent. A null
            // element fails requireNonNull and aborts the whole broadcast.
            Collections.unmodifiableList(serializableExtra.map {
              val bytes = it as ByteArray?
              Objects.requireNonNull(bytes, "null reference")
              ParcelSerializer.deserialize(bytes!!, SleepSegmentEvent.CREATOR) as SleepSegmentEvent
            })
          }
        }
      // Status 0 is the successful status, so segments with any other status are dropped before
      // sessions are built.
      val segments: List<SleepSegmentEvent> = events.filter {
        it.status == 0
      }
      if (segments.isEmpty()) return

      val dependencies: ScrollbarHost = LauncherApplication.get(context)
      val tracker: ActivityTracker = dependencies.activityTracker
      dependencies.launch {
        val sessions = segments.map {
          // Each sleep segment becomes a session with type 0 that spans the segment's start and
          // end millis.
          Session(
            tracker.dependencies,
            0,
            it.startTimeMillis,
            it.endTimeMillis
          )
        }

        val value = tracker.dependencies.analyticsService.getValue("show_sleep_survey_chance")
        // A missing value and a value with source 0 both give 0.0. Otherwise the string is parsed,
        // and non-numeric text throws, which stops the coroutine before any sessions are saved.
        val chance: Double? = if (value == null) {
          null
        } else if (value.source == 0) {
          0.0
        } else {
          val s = value.asString()
          try {
            java.lang.Double.valueOf(s)
          } catch (e: NumberFormatException) {
            throw IllegalArgumentException(
              String.format("[Value: %s] cannot be converted to a %s.", s, "double"), e
            )
          }
        }
        val probabilityVal: Double = chance ?: 0.0
        // Math.random returns a value in [0, 1). A chance of 0.25 therefore stores the sleep time
        // in about one batch out of four, 0 never stores it, and 1 or more always does.
        if (segments.isNotEmpty() && Math.random() < probabilityVal) {
          // Store the most recent sleep time.
          val sleepTime = ListUtils.last(segments).endTimeMillis
          val editor = tracker.preferences.edit()
          editor.putLong("dralalio.launcher.key.SURVEY_SLEEP_TIME", sleepTime)
          editor.apply()
        }

        // Sessions are saved whether or not the survey time was stored.
        tracker.saveActivitySessions(sessions)
      }

    }
  }

  companion object
}

// The tracker is resolved from the container's Koin root scope.
private val ScrollbarHost.activityTracker: ActivityTracker
  get() = get()
