package app.core

import android.app.usage.UsageStatsManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.UserHandle
import android.util.Log
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit

/** A point in time, in milliseconds since the epoch. */
class Moment(val epochMillis: Long) {
    companion object {
        fun now() = Moment(System.currentTimeMillis())
    }
}

/** An app of one user. */
data class PackageIdentifier(val packageName: String, val user: UserHandle?)

/** Hears how the phone is used: unlocks, apps started and changed settings. */
interface UsageListener {
    fun onPhoneUnlocked(time: Moment)
    fun onStartedUsingApp(packageId: PackageIdentifier, time: Moment)
    fun onChanged(source: Any)

    /** Ignores everything; subclasses override what they need. */
    open class Default : UsageListener {
        override fun onPhoneUnlocked(time: Moment) {}
        override fun onStartedUsingApp(packageId: PackageIdentifier, time: Moment) {}
        override fun onChanged(source: Any) {}
    }
}

/**
 * Watches how the phone is used and tells its listeners: the screen unlock comes from the system's
 * USER_PRESENT broadcast while anyone listens; app starts are reported by whoever starts them.
 */
class UsageMonitor(val controller: AppDependencies) {
    val listeners = Listeners()

    private val unlockReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.action == Intent.ACTION_USER_PRESENT) notifyPhoneUnlocked(Moment.now())
        }
    }
    private var receiverRegistered = false

    fun notifyPhoneUnlocked(time: Moment) = listeners.forEach { it.onPhoneUnlocked(time) }

    fun notifyStartedUsingApp(packageId: PackageIdentifier, time: Moment) =
        listeners.forEach { it.onStartedUsingApp(packageId, time) }

    /** Tells the listeners that a setting of [source] changed. */
    fun notifyChanged(source: Any) = listeners.forEach { it.onChanged(source) }

    /** Logs the time each app was in the foreground over the last seven days. */
    suspend fun dumpLastWeek() = dumpSince(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(7))

    /** Logs the time each app was in the foreground since the start of today. */
    suspend fun dump() = dumpSince(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(1))

    private suspend fun dumpSince(start: Long) = withContext(Dispatchers.IO) {
        val manager = controller.context.getSystemService(Context.USAGE_STATS_SERVICE) as UsageStatsManager?
        val stats = manager?.queryUsageStats(UsageStatsManager.INTERVAL_BEST, start, System.currentTimeMillis()).orEmpty()
        if (stats.isEmpty()) Log.d(TAG, "No usage stats (no usage access?)")
        for (stat in stats.sortedByDescending { it.totalTimeInForeground }) {
            Log.d(TAG, "${stat.packageName}: ${TimeUnit.MILLISECONDS.toSeconds(stat.totalTimeInForeground)} s, last ${stat.lastTimeUsed}")
        }
    }

    private fun updateReceiver() {
        val context = controller.context
        if (listeners.isEmpty() && receiverRegistered) {
            context.unregisterReceiver(unlockReceiver)
            receiverRegistered = false
        } else if (!listeners.isEmpty() && !receiverRegistered) {
            context.registerReceiver(unlockReceiver, IntentFilter(Intent.ACTION_USER_PRESENT))
            receiverRegistered = true
        }
    }

    /** The listeners, each removed when the lifecycle it was added with is destroyed. */
    inner class Listeners {
        private val items = CopyOnWriteArrayList<UsageListener>()

        fun add(owner: LifecycleOwner, listener: UsageListener) {
            if (owner.lifecycle.currentState == Lifecycle.State.DESTROYED) return
            items.add(listener)
            updateReceiver()
            owner.lifecycle.addObserver(object : LifecycleEventObserver {
                override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                    if (event == Lifecycle.Event.ON_DESTROY) {
                        source.lifecycle.removeObserver(this)
                        remove(listener)
                    }
                }
            })
        }

        fun remove(listener: UsageListener) {
            items.remove(listener)
            updateReceiver()
        }

        fun isEmpty() = items.isEmpty()

        fun forEach(action: (UsageListener) -> Unit) = items.forEach(action)
    }

    companion object {
        private const val TAG = "UsageMonitor"
    }
}
