package app.core

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import dralalio.launcher.model.HomeActivityLifecycleCallbacks
import java.lang.ref.WeakReference
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * Watches the state around the launcher's screens: whether the device is online, which activity
 * is in front (for actions that need one), and the listeners that get the activities' result and
 * permission callbacks.
 */
class ShellStatusController(private val context: Context) : Application.ActivityLifecycleCallbacks {

    private val mainHandler = Handler(Looper.getMainLooper())
    private val connectivityManager =
        context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?

    private val onlineState = MutableStateFlow(checkOnline())
    val connected: StateFlow<Boolean> = onlineState

    private val onlineLiveData = MutableLiveData(onlineState.value)
    val statusLiveData: LiveData<Boolean> = onlineLiveData

    // Told of every activity result and permission result, see BaseLauncherActivity
    val resultListeners: MutableList<ResultListener> = CopyOnWriteArrayList()

    val activityActions = ActivityActions()

    // Peeks or hides the status bar over the activity in front
    @JvmField
    val statusBar = StatusBarController(activityActions)

    // Asks the home activity to recreate itself (after a theme change); it collects this while it lives
    val recreateHome = MutableSharedFlow<HomeEvent>(extraBufferCapacity = 1)

    // Ticks its listeners while the home screen is in front
    @JvmField
    val callbacks = HomeActivityLifecycleCallbacks()

    // What the home screen is told to do; HomeActivityTask collects it while the home activity lives
    val run = MutableSharedFlow<TabAction>(extraBufferCapacity = 16)

    init {
        (context.applicationContext as? Application)?.registerActivityLifecycleCallbacks(this)
        try {
            connectivityManager?.registerDefaultNetworkCallback(object : ConnectivityManager.NetworkCallback() {
                override fun onAvailable(network: Network) = updateOnline()
                override fun onLost(network: Network) = updateOnline()
                override fun onCapabilitiesChanged(network: Network, capabilities: NetworkCapabilities) = updateOnline()
            })
        } catch (e: RuntimeException) {
            // Without the network permission or callback support the state stays as first read
            ErrorLogger.log(e, null)
        }
    }

    fun isOnline(): Boolean = onlineState.value

    private fun checkOnline(): Boolean {
        val manager = connectivityManager ?: return false
        @Suppress("DEPRECATION")
        return manager.activeNetworkInfo?.isConnected == true
    }

    private fun updateOnline() {
        val online = checkOnline()
        onlineState.value = online
        mainHandler.post { if (onlineLiveData.value != online) onlineLiveData.value = online }
    }

    override fun onActivityResumed(activity: Activity) {
        activityActions.onResumed(activity)
        if (activity.javaClass.name == HOME_ACTIVITY) callbacks.onHomeResumed()
    }

    override fun onActivityPaused(activity: Activity) = activityActions.onPaused(activity)

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {
        if (activity.javaClass.name == HOME_ACTIVITY) callbacks.onHomeStopped()
    }
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}

    companion object {
        const val HOME_ACTIVITY = "dralalio.launcher.ui.HomeActivity"
    }

    interface ResultListener {
        fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?)
        fun onPermissionResult(activity: Activity, requestCode: Int, permission: String, granted: Boolean)
    }

    /**
     * Actions that need an activity in front. Each runs once, on the main thread, as soon as one
     * of the app's activities is resumed.
     */
    inner class ActivityActions {
        val hasPending = AtomicBoolean(false)
        private val queue = ConcurrentLinkedQueue<(WeakReference<Activity>) -> Unit>()
        @Volatile
        private var resumed: WeakReference<Activity>? = null

        fun enqueue(action: (WeakReference<Activity>) -> Unit) {
            queue.add(action)
            hasPending.set(true)
            mainHandler.post { runPending() }
        }

        internal fun onResumed(activity: Activity) {
            resumed = WeakReference(activity)
            runPending()
        }

        internal fun onPaused(activity: Activity) {
            if (resumed?.get() === activity) {
                resumed = null
            }
        }

        private fun runPending() {
            val activity = resumed ?: return
            if (activity.get() == null) return
            while (true) {
                val action = queue.poll() ?: break
                action(activity)
            }
            hasPending.set(false)
        }
    }
}
