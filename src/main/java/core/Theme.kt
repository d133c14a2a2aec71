package core

import android.content.Context
import android.util.TypedValue

/** The value of a theme attribute holding an int or a colour; 0 when the theme lacks it. */
fun Context.resolveThemeInt(attr: Int): Int {
  val value = TypedValue()
  return if (theme.resolveAttribute(attr, value, true)) value.data else 0
}

/** The value of a boolean theme attribute; false when the theme lacks it. */
fun Context.resolveThemeBoolean(attr: Int): Boolean {
  val value = TypedValue()
  return theme.resolveAttribute(attr, value, true) && value.data != 0
}

/** The value of a dimension (or plain number) theme attribute, in pixels; 0 when the theme lacks it. */
fun Context.resolveThemeDimension(attr: Int): Float {
  val value = TypedValue()
  if (!theme.resolveAttribute(attr, value, true)) return 0f
  return if (value.type == TypedValue.TYPE_FLOAT) value.float else value.getDimension(resources.displayMetrics)
}
