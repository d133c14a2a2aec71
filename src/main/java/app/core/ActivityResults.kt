package app.core

import android.app.Activity
import android.content.Intent
import java.lang.ref.WeakReference
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Waits for one of the app's activities to be in front, and for the result of an activity
 * started for a result with a given request code.
 */
class ActivityResults(private val shell: ShellStatusController) {

    class Result(val resultCode: Int, val data: Intent?)

    suspend fun awaitActivity(): WeakReference<Activity> = suspendCancellableCoroutine { cont ->
        shell.activityActions.enqueue { ref ->
            if (cont.isActive) cont.resume(ref)
        }
    }

    suspend fun awaitResult(code: Int): Result? = suspendCancellableCoroutine { cont ->
        val listener = object : ShellStatusController.ResultListener {
            override fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {
                if (requestCode == code && cont.isActive) {
                    shell.resultListeners.remove(this)
                    cont.resume(Result(resultCode, data))
                }
            }

            override fun onPermissionResult(activity: Activity, requestCode: Int, permission: String, granted: Boolean) {}
        }
        shell.resultListeners.add(listener)
        cont.invokeOnCancellation { shell.resultListeners.remove(listener) }
    }
}
