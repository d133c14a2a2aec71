package app.core

import androidx.lifecycle.Observer

/**
 * Passes the online state of the container's network monitor on to the activity and to the
 * presenter of the dialog it shows, each when it is a [Listener].
 */
class NetworkStatusObserver(private val activity: BaseLauncherActivity) : Observer<Boolean> {

    interface Listener {
        fun onNetworkStatusChanged(online: Boolean)
    }

    override fun onChanged(value: Boolean) {
        (activity as? Listener)?.onNetworkStatusChanged(value)
        (activity.currentScreen as? Listener)?.onNetworkStatusChanged(value)
    }
}
