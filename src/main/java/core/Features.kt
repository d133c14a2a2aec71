package core

import android.os.Build

/**
 * What the platform the app runs on offers.
 */
object Features {
  /** An accessibility service can lock the screen from API 28 (GLOBAL_ACTION_LOCK_SCREEN). */
  @JvmField
  val canLockScreen = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
}
