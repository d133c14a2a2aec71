/*
 * Keeps the launcher's icon settings (size and density, adaptive icon shape path and icon pack) in
 * SharedPreferences and mirrors them in memory. The companion holds the current shape path in
 * atomic references, so getShapePath() works without an instance; each new instance seeds them
 * from preferences and setShapePath() replaces them. Changing shape, pack or size clears or
 * resizes the lazily built IconCache. getIconPack() loads the pack once per reset of
 * iconPackLoading, and setIconPack() resets it. The companion also picks a density for a pixel
 * size and turns drawables or bytes into bitmaps.
 */
package app.core

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.util.DisplayMetrics
import androidx.core.content.edit
import androidx.core.graphics.PathParser
import dralalio.launcher.R
import dralalio.launcher.util.SwitchCaseException
import dralalio.launcher.icon.IconPack
import kotlinx.coroutines.launch
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference

/**
 * Takes a Context for resources and package queries, the preferences holding every key read here,
 * and a NotificationRepository that is passed only to the IconCache.
 */
internal class IconShapeManager(
    private val context: Context,
    private val preferences: SharedPreferences,
    private val users: NotificationRepository
) {
    init {
        // The package manager is fetched here but not kept.
        context.packageManager
    }

    companion object {
        // Current adaptive icon shape path, as text and parsed; updated by setShapePath().
        internal val shapePathText = AtomicReference<String?>()
        /**
         * Parsed form of shapePathText; both are always set together, the text first.
         */
        internal val shapePathCache = AtomicReference<Path?>()

        fun nearestDpi(dp: Int): Int {
            // Picks the smallest listed density whose 48dp icon is at least dp pixels.
            val possible = intArrayOf(DisplayMetrics.DENSITY_LOW, DisplayMetrics.DENSITY_MEDIUM, DisplayMetrics.DENSITY_TV,
                DisplayMetrics.DENSITY_HIGH, DisplayMetrics.DENSITY_XHIGH, DisplayMetrics.DENSITY_XXHIGH, DisplayMetrics.DENSITY_XXXHIGH)
            // Stays XXXHIGH when no density is big enough, i.e. for dp above 192 (640 * 48 / 160).
            var nearest = DisplayMetrics.DENSITY_XXXHIGH
            // Walking down and overwriting keeps the last match, the smallest: for dp 96, 160
            // gives 48, 240 gives 72 and 320 gives 96, so 320 is returned.
            for (i in possible.indices.reversed()) {
                val density = possible[i].toFloat()
                if (density * 48f / DisplayMetrics.DENSITY_DEFAULT >= dp) {
                    nearest = possible[i]
                }
            }
            return nearest
        }

        /**
         * Returns the drawable's own bitmap when it has one; otherwise renders it into a new
         * ARGB_8888 bitmap of its intrinsic size, or 1x1 when either side is zero or negative.
         */
        fun drawableToBitmap(drawable: Drawable?): Bitmap? {
            if (drawable == null) {
                return null
            } else if (drawable is IconBitmapDrawable) {
                return drawable.bitmap
            } else if (drawable is BitmapDrawable) {
                val bitmap = drawable.bitmap
                // A BitmapDrawable whose bitmap is null falls through and is drawn like any other
                // drawable.
                if (bitmap != null) return bitmap
            }

            val bmp = if (drawable.intrinsicWidth <= 0 || drawable.intrinsicHeight <= 0) {
                Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)
            } else {
                Bitmap.createBitmap(
                    drawable.intrinsicWidth,
                    drawable.intrinsicHeight,
                    Bitmap.Config.ARGB_8888
                )
            }

            if (bmp != null) {
                val canvas = Canvas(bmp)
                // A drawable paints within its bounds, so these stretch it over the whole bitmap.
                drawable.setBounds(0, 0, canvas.width, canvas.height)
                drawable.draw(canvas)
            }

            return bmp
        }

        /**
         * A null array, a decode exception and an undecodable array all return null.
         */
        fun decodeBitmap(data: ByteArray?): IconBitmapDrawable? {
            if (data == null) return null

            var bmp: Bitmap?
            try {
                bmp = BitmapFactory.decodeByteArray(data, 0, data.size, null)
            } catch (e: Exception) {
                bmp = null
            }

            if (bmp == null) {
                return null
            }

            return IconBitmapDrawable(bmp)
        }

        /**
         * Reads without locking and returns whatever setShapePath() or the latest init stored.
         */
        fun getShapePath(): Path? = shapePathCache.get()

        // The intent icon pack apps answer
        const val ICON_PACK_ACTION = "org.adw.launcher.THEMES"
    }

    /**
     * Set once getIconPack() has loaded a pack; setIconPack() clears it to force a reload.
     */
    val iconPackLoading = AtomicBoolean()
    /**
     * Cached result of getIconPacks(); null until it is built and again after setIconPack().
     */
    var iconPackList: List<IconPackInfo>? = null
    /**
     * Pack from the last load; null when none is saved or loading failed.
     */
    var currentIconPack: IconPack? = null

    /**
     * Pixel size for the saved size type, or for the default type from resources; an unknown type
     * throws in iconSizeFromType().
     */
    var iconSize = iconSizeFromType(
        preferences.getInt("dralalio.launcher.key.ICON_SIZE_TYPE", context.resources.getInteger(R.integer.default_icon_size_type)))
    var iconDensity = nearestDpi(iconSize)
    /**
     * Zero when the platform has no such resource, the case setShapePath() checks for.
     */
    val iconMaskRes = Resources.getSystem().getIdentifier("config_icon_mask", "string", "android")

    /**
     * Runs after the fields above; each new instance overwrites the shared path with the saved
     * one, or with the path that shape 3 uses in setShapePath().
     */
    init {
        val shapePathString = preferences.getString("dralalio.launcher.key.ADAPTIVE_ICON_SHAPE_PATH", null)
                ?: "M50,0 C10,0 0,10 0,50 0,90 10,100 50,100 90,100 100,90 100,50 100,10 90,0 50,0 Z"
        shapePathText.set(shapePathString)
        shapePathCache.set(PathParser.createPathFromPathData(shapePathString))
    }

    /**
     * Built on first use with the size and density current at that time; later size changes reach
     * it through resize().
     */
    val iconCacheLazy = lazy { IconCache(context, this, users, iconDensity, iconSize) }
    val iconCache: IconCache get() = iconCacheLazy.value

    /**
     * Shape code 1 to 4, as listed in shapeLabelRes(); 3 when unset.
     */
    fun getIconShape(): Int = preferences.getInt("dralalio.launcher.key.ICON_SHAPE", 3)

    val isReshapeNonAdaptive: Boolean get() =
        preferences.getBoolean("dralalio.launcher.key.RESHAPE_NON_ADAPTIVE_ICONS", true)

    /**
     * Any other code throws SwitchCaseException, as setShapePath() does.
     */
    fun shapeLabelRes(iconShape: Int): Int = when (iconShape) {
        1 -> R.string.icon_shape_system
        2 -> R.string.icon_shape_circle
        3 -> R.string.icon_shape_squircle
        4 -> R.string.icon_shape_rounded_square
        else -> throw SwitchCaseException(iconShape)
    }

    /**
     * Maps size types -1 to 6 to dimension resources and returns that dimension in pixels; other
     * types throw.
     */
    fun iconSizeFromType(type: Int): Int {
        val iconSizeDimen = when (type) {
            -1 -> R.dimen.app_icon_size_a
            0 -> R.dimen.app_icon_size_b
            1 -> R.dimen.app_icon_size_c
            2 -> R.dimen.app_icon_size_d
            3 -> R.dimen.app_icon_size_e
            4 -> R.dimen.app_icon_size_f
            5 -> R.dimen.app_icon_size_g
            6 -> R.dimen.app_icon_size_h
            else -> throw SwitchCaseException(type)
        }
        return context.resources.getDimensionPixelSize(iconSizeDimen)
    }

    fun getIconPackPackage(): String? =
        preferences.getString("dralalio.launcher.key.ICON_PACK_PACKAGE", null)

    /**
     * The applied icon pack as the custom icons keep it: the empty name while none is, so the
     * CustomIcon table's comparisons match it.
     */
    fun launcherIconPack(): String = getIconPackPackage() ?: ""

    /**
     * Builds a new pack object on every call; getIconPack() is what keeps it.
     */
    fun loadIconPack(iconPackPackage: String?): IconPack? {
        // The "~dots~" marker selects the built-in dots pack.
        if (iconPackPackage == "~dots~") {
            return DotsIconPack(context)
        }
        return try {
            if (iconPackPackage == null) null else IconPackLoader.load(context, iconPackPackage)
        } catch (ignored: Exception) {
            // A pack that fails to load counts as no pack.
            null
        }
    }

    /**
     * When the resolved path differs from the current one, or force is set, records a sync time,
     * saves the path, replaces both shared references, clears the icon cache and reloads all
     * icons.
     */
    fun setShapePath(module: ServiceModule, force: Boolean) {
        val oldShapePath = shapePathText.get()
        val iconShape = getIconShape()
        val newShapePath = when (iconShape) {
            // Shape 1 uses the platform icon mask when it exists, else the same circle as shape 2.
            1 -> if (iconMaskRes != 0) context.resources.getString(iconMaskRes)
            else "M50 0A50 50,0,1,1,50 100A50 50,0,1,1,50 0"

            2 -> "M50 0A50 50,0,1,1,50 100A50 50,0,1,1,50 0"

            3 -> "M50,0 C10,0 0,10 0,50 0,90 10,100 50,100 90,100 100,90 100,50 100,10 90,0 50,0 Z"

            4 -> "M50,0L80,0 A20,20,0,0 1 100,20 L100,80 A20,20,0,0 1 80,100 L20,100 A20,20,0,0 1 0,80 L 0,20 A20,20,0,0 1 20,0z"

            else -> throw SwitchCaseException(getIconShape())
        }

        // Paths are compared as text, so force is needed to redo an unchanged shape.
        if (oldShapePath == newShapePath && !force) return
        SyncTimestamps.touch(module)

        preferences.edit {
            putString("dralalio.launcher.key.ADAPTIVE_ICON_SHAPE_PATH", newShapePath)
        }

        shapePathText.set(newShapePath)
        shapePathCache.set(PathParser.createPathFromPathData(newShapePath))

        // Cached icons carry the old shape, so they are dropped before the reload.
        iconCache.clear()
        // Launched in the module's scope and not awaited, so this method returns before icons are
        // redrawn.
        module.launch { IconReloader(module, IconReloader.Scope.ALL_ICONS, false).run() }
    }

    /**
     * getAndSet lets only the first call after a reset load; later calls return the stored pack,
     * null included.
     */
    fun getIconPack(): IconPack? = synchronized(this) {
        // update the icon pack if necessary
        if (!iconPackLoading.getAndSet(true)) {
            currentIconPack = loadIconPack(getIconPackPackage())
        }
        currentIconPack
    }

    @Synchronized
    fun setIconPack(module: ServiceModule, info: IconPackInfo?) {
        // Clearing the flag makes the next getIconPack() reload from the package saved just below;
        // getIconPack() waits on the same lock, so it cannot read the old package in between.
        iconPackLoading.set(false)

        preferences.edit {
            putString("dralalio.launcher.key.ICON_PACK_PACKAGE", info?.packageName)
            putString("dralalio.launcher.key.ICON_PACK_LABEL", info?.label)
        }

        // Dropping the list makes getIconPacks() query the installed packs again.
        iconPackList = null
        iconCache.clear()
        IconReloader(module, IconReloader.Scope.ALL_ICONS, true)
    }

    /**
     * The icon packs to choose from: the built-in dots pack (for Pro), then the installed apps
     * that answer the icon pack intent, by label. Read once until a pack is chosen.
     */
    fun getIconPacks(): List<IconPackInfo> = iconPackList ?: run {
        val packageManager = context.packageManager
        // One app can answer with several activities, so distinctBy keeps one entry per package;
        // the sort ignores case.
        val installed = packageManager.queryIntentActivities(Intent(ICON_PACK_ACTION), 0)
            .map { IconPackInfo(it.activityInfo.packageName, it.loadLabel(packageManager).toString(), false, 4) }
            .distinctBy { it.packageName }
            .sortedBy { it.label.lowercase() }
        (listOf(IconPackInfo("~dots~", context.getString(R.string.icon_pack_dots), true)) + installed)
            .also { iconPackList = it }
    }

    /**
     * Icons of the size type from now on; the home screen lays its tiles out with the new size.
     */
    fun setIconSizeType(module: ServiceModule, type: Int) {
        preferences.edit { putInt("dralalio.launcher.key.ICON_SIZE_TYPE", type) }
        iconSize = iconSizeFromType(type)
        iconDensity = nearestDpi(iconSize)
        // Reading iconCache builds it first if needed, already at the new size.
        iconCache.resize(iconDensity, iconSize)
        // The home screen layout gets the same pixel size the cache now uses.
        module.favoritesLayout.iconSize = iconSize
        IconReloader(module, IconReloader.Scope.ALL_ICONS, true)
    }
}
