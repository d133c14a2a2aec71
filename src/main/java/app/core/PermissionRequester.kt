/*
 * Turns the callback-based runtime permission flow into one suspend call. A request takes a fresh
 * code, suspends the coroutine and queues an action that runs against an activity. That action
 * registers a result listener and asks the system. The listener matches the code, unregisters
 * itself and resumes the coroutine with the activity and the answer. requestPermission then maps
 * that answer to granted, rationale or denied.
 */
package app.core

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import androidx.annotation.StringRes
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import java.util.concurrent.atomic.AtomicInteger
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * Checks and requests runtime permissions. A request waits for one of the app's activities to be
 * in front, asks there, and gets the answer through the activity's permission-result listeners.
 */
class PermissionRequester(private val context: Context) : KoinComponent {

    private val shell: ShellStatusController by inject()

    fun checkPermission(permission: String): Boolean =
        ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED

    suspend fun requestPermission(permission: String): PermissionResult {
        if (checkPermission(permission)) {
            return PermissionResult.GRANTED
        }
        // Only the low 16 bits of the counter are kept, because requestPermissions takes codes in
        // that range. The first code is 0x5000, and once the counter passes 0xFFFF the codes wrap
        // to 0.
        val code = nextRequestCode.getAndIncrement() and 0xffff
        val (activity, granted) = suspendCancellableCoroutine<Pair<Activity, Boolean>> { cont ->
            val listener = object : ShellStatusController.ResultListener {
                override fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {}

                override fun onPermissionResult(activity: Activity, requestCode: Int, permission: String, granted: Boolean) {
                    // isActive keeps the coroutine from resuming twice or after cancellation.
                    // Results that carry another request's code are ignored.
                    if (requestCode == code && cont.isActive) {
                        shell.resultListeners.remove(this)
                        cont.resume(activity to granted)
                    }
                }
            }
            // On cancellation the listener is removed, so it does not stay registered with the
            // shared controller.
            cont.invokeOnCancellation { shell.resultListeners.remove(listener) }
            shell.activityActions.enqueue { ref ->
                val activity = ref.get()
                // The listener is registered only when the request is actually made.
                if (activity != null && cont.isActive) {
                    shell.resultListeners.add(listener)
                    ActivityCompat.requestPermissions(activity, arrayOf(permission), code)
                }
            }
        }
        return when {
            granted -> PermissionResult.GRANTED
            // A denial is split here: while the system would still show a rationale, the caller
            // can explain and ask again; otherwise the result is plain DENIED.
            ActivityCompat.shouldShowRequestPermissionRationale(activity, permission) -> PermissionResult.SHOW_RATIONALE
            else -> PermissionResult.DENIED
        }
    }

    /**
     * Explains why the permission is needed and offers the app's system settings page, where it
     * can be granted.
     */
    fun showRationale(dependencies: AppDependencies, permission: String, @StringRes message: Int) {
        // Nothing is shown once the permission is held.
        if (checkPermission(permission)) {
            return
        }
        shell.activityActions.enqueue { ref ->
            val activity = ref.get() ?: return@enqueue
            AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok) { _, _ ->
                    val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.fromParts("package", dependencies.context.packageName, null))
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    // NEW_TASK lets the settings page start from the dependencies' context, which
                    // need not be an activity.
                    dependencies.context.startActivity(intent)
                }
                .setNegativeButton(android.R.string.cancel, null)
                .show()
        }
    }

    private companion object {
        /**
         * The counter is shared by every instance, so codes stay distinct across requesters until
         * they wrap.
         */
        val nextRequestCode = AtomicInteger(0x5000)
    }
}
