/*
 * perform queues the action, and apply later runs it on the activity the queued reference still
 * holds; a cleared reference drops the action. API 30 and later use the insets controller. Older
 * versions set both the window's fullscreen flag and the decor view's fullscreen bit.
 */
package app.core

import android.app.Activity
import android.os.Build
import android.view.View
import android.view.WindowInsets
import android.view.WindowManager

/**
 * Shows (peeks) or hides the status bar over the activity in front, which runs the action once it
 * is resumed.
 */
class StatusBarController(private val actions: ShellStatusController.ActivityActions) {

    fun perform(action: StatusBarAction) {
        actions.enqueue { ref -> ref.get()?.let { apply(it, action) } }
    }

    private fun apply(activity: Activity, action: StatusBarAction) {
        val window = activity.window ?: return
        // Any action other than PEEK_STATUS_BAR hides the bar.
        val show = action == StatusBarAction.PEEK_STATUS_BAR
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // A window with no insets controller is left unchanged.
            val controller = window.insetsController ?: return
            if (show) controller.show(WindowInsets.Type.statusBars())
            else controller.hide(WindowInsets.Type.statusBars())
        } else {
            @Suppress("DEPRECATION")
            if (show) {
                window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
                window.decorView.systemUiVisibility =
                    window.decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_FULLSCREEN.inv()
            } else {
                window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
                window.decorView.systemUiVisibility =
                    window.decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_FULLSCREEN
            }
        }
    }
}
