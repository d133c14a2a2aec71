package core

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.provider.Settings
import app.core.AppDependencies
import app.core.HomeTarget
import app.core.ScrollbarHost
import dralalio.launcher.R
import dralalio.launcher.lock_screen.LockScreenService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The home gestures that lock the screen: a double tap locks through [LockScreenService] (an
 * accessibility service the user turns on), or with root when the user chose that.
 */
class GestureHandler(val host: ScrollbarHost) {

  val context: Context
    get() = host.context

  val scope: CoroutineScope
    get() = host

  val prefs = Prefs(host.preferences)

  val pager = Pager()

  val lockDialog = LockDialog()

  /** A double tap can lock only where some way to lock exists. */
  val doubleTapEnabled: Boolean
    get() = Features.canLockScreen || useRootForLock

  /** The user chose to lock with root ("su") instead of the accessibility service. */
  val useRootForLock: Boolean
    get() = prefs.preferences.getBoolean(KEY_LOCK_WITH_ROOT, false)

  /** Turns the screen off as the power key does; false when root was refused. */
  suspend fun lockWithRoot(): Boolean = withContext(Dispatchers.IO) {
    try {
      Runtime.getRuntime().exec(arrayOf("su", "-c", "input keyevent 26")).waitFor() == 0
    } catch (e: Exception) {
      false
    }
  }

  /** Whether the user turned the lock service on in the accessibility settings. */
  fun isLockServiceEnabled(): Boolean {
    val enabled = Settings.Secure.getString(context.contentResolver,
      Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES) ?: return false
    val service = ComponentName(context, LockScreenService::class.java)
    return enabled.split(':').any { ComponentName.unflattenFromString(it) == service }
  }

  /**
   * The service is turned on but not running: disabling and enabling its component makes the
   * system bind it again.
   */
  fun restartLockService() {
    val pm = context.packageManager
    val service = ComponentName(context, LockScreenService::class.java)
    pm.setComponentEnabledSetting(service, PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
      PackageManager.DONT_KILL_APP)
    pm.setComponentEnabledSetting(service, PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
      PackageManager.DONT_KILL_APP)
  }

  fun openAccessibilitySettings() {
    context.startActivity(Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS)
      .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
  }

  /** The lock settings as the user left them. */
  class Prefs(val preferences: SharedPreferences) {
    fun current() = LockSettings(preferences.getBoolean(KEY_DOUBLE_TAP_TO_LOCK, false))
  }

  class LockSettings(val doubleTapToLock: Boolean)

  /** The page home shows: the page of the tree item the list shows, home when none is. */
  inner class Pager {
    fun currentPage(): HomeTarget = host.itemInfoCache?.currentItem?.key ?: HomeTarget.HOME
  }

  /**
   * Explains that the lock service must be (re)started; its button runs the given action.
   */
  inner class LockDialog {
    fun show(action: () -> Unit) {
      host.dialogManager.show {
        setTitle(R.string.lock_screen_service_title)
        app.core.ConfirmableAction.Builder.setMessage(this, R.string.lock_screen_service_message, false, 2)
        setButtonAction(R.string.lock_screen_service_button) { _, _ -> action() }
      }
    }
  }

  companion object {
    const val KEY_DOUBLE_TAP_TO_LOCK = "dralalio.launcher.key.DOUBLE_TAP_TO_LOCK"
    const val KEY_LOCK_WITH_ROOT = "dralalio.launcher.key.USE_LOCK_SCREEN_WORKAROUND"

    /** The lock service is part of this build. */
    @JvmField
    val lockScreenEnabled = true
  }
}
