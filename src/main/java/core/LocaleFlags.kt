package core

import android.text.TextUtils
import android.view.View
import java.util.Locale

/**
 * Flags of the current locale.
 */
object LocaleFlags {
  /** Whether the default locale is written right to left. */
  @JvmStatic
  val isRtl: Boolean
    get() = TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL
}
