package dralalio.launcher.lock_screen

import android.accessibilityservice.AccessibilityService
import android.view.accessibility.AccessibilityEvent

/**
 * The accessibility service that locks the screen on a double tap on home
 * (performGlobalAction(GLOBAL_ACTION_LOCK_SCREEN)). [instance] is the running service, null while
 * the user has not turned it on or the system has not bound it.
 */
class LockScreenService : AccessibilityService() {

  override fun onServiceConnected() {
    super.onServiceConnected()
    instance = this
  }

  override fun onUnbind(intent: android.content.Intent?): Boolean {
    instance = null
    return super.onUnbind(intent)
  }

  override fun onDestroy() {
    instance = null
    super.onDestroy()
  }

  override fun onAccessibilityEvent(event: AccessibilityEvent?) {
  }

  override fun onInterrupt() {
  }

  companion object {
    @JvmStatic
    var instance: LockScreenService? = null
      private set
  }
}
