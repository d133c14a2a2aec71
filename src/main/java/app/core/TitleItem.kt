package app.core

import android.graphics.drawable.Drawable

/**
 * The icon and text a header row shows.
 */
data class TitleItem(val icon: Drawable?, val title: String)
