package app.core

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task

/**
 * Logs a failed activity-recognition request; a successful one needs nothing more.
 */
object ActivityTaskListener : OnCompleteListener<Void> {
    override fun onComplete(task: Task<Void>) {
        task.exception?.let { ErrorLogger.log(it, null) }
    }
}
