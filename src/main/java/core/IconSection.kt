package core

import android.graphics.drawable.Drawable
import app.core.SectionStyle

/**
 * A scrollbar section shown as an icon. The scrollbar keeps a copy tinted for the wallpaper's
 * contrast in [tintedIcon]; [tintedForDark] says which contrast it was tinted for, null before the
 * first tint.
 */
class IconSection(val icon: Drawable) : SectionStyle {
  var tintedForDark: Boolean? = null
  var tintedIcon: Drawable? = null
}
