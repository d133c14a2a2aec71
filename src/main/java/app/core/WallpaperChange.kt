package app.core

import android.app.WallpaperColors
import android.app.WallpaperManager
import android.content.Context
import android.os.Build
import androidx.core.graphics.ColorUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Reads the current wallpaper's id and colors off the main thread, then hands them to [onResult]
 * on the main thread.
 */
class WallpaperChange(
    owner: AppDependencies,
    private val wallpaperManager: WallpaperManager,
    val active: Boolean,
    onResult: (Colors) -> Unit,
) {
    class Colors(
        @JvmField val wallpaperId: Int,
        @JvmField val palette: WallpaperPalette,
        @JvmField val darkBackground: Boolean,
        @JvmField val darkText: Boolean,
    )

    init {
        val context = owner.context
        owner.launch(Dispatchers.Main) {
            val colors = withContext(Dispatchers.IO) { read(context) }
            onResult(colors)
        }
    }

    private fun read(context: Context): Colors {
        var wallpaperId = -1
        var wallpaperColors: WallpaperColors? = null
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                wallpaperId = wallpaperManager.getWallpaperId(WallpaperManager.FLAG_SYSTEM)
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                wallpaperColors = wallpaperManager.getWallpaperColors(WallpaperManager.FLAG_SYSTEM)
            }
        } catch (e: RuntimeException) {
            // Without a wallpaper service the default palette is used
            ErrorLogger.log(e, null)
        }
        val primary = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) wallpaperColors?.primaryColor?.toArgb() else null
        val palette = primary?.let { WallpaperPalette.Companion.fromWallpaper(context, it) }
            ?: return Colors(wallpaperId, WallpaperPalette.Companion.defaultPalette(context), false, false)
        val darkText: Boolean
        val darkBackground: Boolean
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            val hints = wallpaperColors!!.colorHints
            darkText = hints and WallpaperColors.HINT_SUPPORTS_DARK_TEXT != 0
            darkBackground = hints and WallpaperColors.HINT_SUPPORTS_DARK_THEME != 0
        } else {
            // Before the system gave hints, a light wallpaper asks for dark text and a dark one
            // for a dark background.
            darkText = ColorUtils.calculateLuminance(palette.primaryColor) >= 0.5
            darkBackground = !darkText
        }
        return Colors(wallpaperId, palette, darkBackground, darkText)
    }
}
