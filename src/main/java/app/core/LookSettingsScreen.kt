/*
 * Shows a settings screen with a live preview of one app tile drawn over a background taken from
 * the wallpaper theme. On creation it registers for app changes and look changes. It then looks up
 * the preview app's stored entry on the IO dispatcher, wraps it, and loads its icon. Each icon
 * load ends in updatePreview, which rebuilds the tile with the current theme colours and label
 * preference. The entry, item and icon are shared fields filled in that order, and both listeners
 * added in init are removed in onDestroy.
 */
package app.core

import android.graphics.drawable.Drawable
import android.os.Process
import android.transition.TransitionManager
import android.util.TypedValue
import android.view.ContextThemeWrapper
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.lifecycle.lifecycleScope
import core.resolveThemeDimension
import core.resolveThemeInt
import dralalio.launcher.R
import dralalio.launcher.ui.RoundedImageView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class LookSettingsScreen(
        host: SettingsView, callbacks: SettingsPage.Params
) : SettingsPage(host, callbacks, R.layout.settings_screen_look, false), AppsChangeListener {

    /**
     * Background behind the tile; each updatePreview replaces its drawable with the one the
     * wallpaper theme names.
     */
    val previewBackground: RoundedImageView = rootView.requireViewById(R.id.hsi_preview_background)
    /**
     * The tile is built into this inner view, found inside the frame container.
     */
    val previewContainer: ViewGroup = rootView.requireViewById<FrameLayout>(R.id.hsi_preview_container).requireViewById(R.id.hsi_preview)

    /**
     * The page factory must be a LookSection, or this cast throws.
     */
    val lookSection: LookSection = callbacks.factory as LookSection
    val mediaTypeProvider = PreviewIconReloader(this, host, callbacks)

    var previewIcon: Drawable? = null
    var previewItem: ActivityEntry? = null
    /**
     * Both stay null when no stored entry matches the preview component, and previewIcon stays
     * null until an icon load finishes.
     */
    var previewEntry: ShortcutRecord? = null

    init {
        screenHost.appRegistry.appsChangeListeners.add(this)

        lookSection.lookChanges.addListener(mediaTypeProvider)

        host.activity.lifecycleScope.launch {
            withContext(Dispatchers.IO) {
                val component = PreviewApp.component

                // Keyed by the preview component's package and class plus the serial number of the
                // current user's profile.
                previewEntry = screenHost.database
                        .storeDatabase()
                        .findEntry(component.packageName, component.className, screenHost.userProfiles.getSerialNumberForUser(Process.myUserHandle()))

                previewItem = previewEntry?.let {
                    InfoItem(screenHost, it)
                }
            }

            // Runs back on the lifecycle scope's main dispatcher, after both previewEntry and previewItem
            // were assigned on IO.
            loadPreviewIcon()
        }
    }

    /**
     * Returns null when the app registry holds no entry for the item.
     */
    private suspend fun loadIcon(item: ActivityEntry, entry: ShortcutRecord): Drawable? {
        val shortInfo = screenHost.appRegistry.findEntry(item) ?: return null
        // Debug string; the value is not used.
        "CURRENT_ICON_SHAPE_PATH_STRING: " + IconShapeManager.shapePathText.get()
        // The icon as home draws it: from the icon pack, else the app's own in the chosen shape.
        return screenHost.iconShapeManager.iconCache.getIcon(shortInfo)
    }

    /**
     * Returns early until previewItem is set. App changes can call it before any icon has loaded,
     * so previewIcon may still be null here.
     */
    fun updatePreview() {
        val item = previewItem ?: return

        // Attributes come from the wallpaper theme style, not the activity's own theme.
        val attrs = ContextThemeWrapper(host.activity, screenHost.wallpaperTheme.themeStyle)

        val backgroundAttr = TypedValue()
        attrs.theme.resolveAttribute(R.attr.previewBackgroundDrawable, backgroundAttr, true)

        val backgroundDrawable = host.activity.getDrawable(backgroundAttr.resourceId)
        previewBackground.setImageDrawable(backgroundDrawable)

        val tile = ItemFactory(screenHost, NoopListener(), previewContainer)

        // Animates the container's layout change when the new tile is attached.
        TransitionManager.beginDelayedTransition(previewContainer)

        ItemClickHandler(screenHost, item, previewIcon).apply {
            // Uses the same preference as desktop labels; labels are shown by default.
            setHideLabels(screenHost.preferences.getBoolean("dralalio.launcher.key.HIDE_DESKTOP_LABELS", false))
        }.attach(tile)

        // Label colour and shadow follow the wallpaper theme, so the preview text matches home.
        tile.label.run {
            setTextColor(attrs.resolveThemeInt(R.attr.onWallpaperColor))

            setShadowLayer(
                    attrs.resolveThemeDimension(android.R.attr.shadowRadius),
                    attrs.resolveThemeDimension(android.R.attr.shadowDx),
                    attrs.resolveThemeDimension(android.R.attr.shadowDy),
                    attrs.resolveThemeInt(R.attr.shadowColorOnWallpaper))
        }
    }

    override fun onDestroy() {
        lookSection.lookChanges.removeListener(mediaTypeProvider)
        screenHost.appRegistry.appsChangeListeners.remove(this)
        super.onDestroy()
    }

    /**
     * Every change redraws the tile, whatever the lists hold; the icon is not reloaded.
     */
    override fun onAppsChanged(installed: List<ActivityEntry>, updated: List<ActivityEntry>, removed: List<ActivityEntry>) {
        updatePreview()
    }

    /**
     * Needs both the item and the entry; runs once after the lookup in init.
     */
    fun loadPreviewIcon() {
        val item = previewItem ?: return
        val entry = previewEntry ?: return

        host.activity.lifecycleScope.launch {
            val result = withContext(Dispatchers.IO) {
                loadIcon(item, entry)
            }

            // Assigned on the main thread before updatePreview, which reads previewIcon when it
            // builds the preview item.
            this@LookSettingsScreen.previewIcon = result
            updatePreview()
        }
    }

    /**
     * Empty click handlers, so taps and long presses on the preview tile do nothing.
     */
    class NoopListener : ItemListener {
        override fun onClick(item: EpoxyModel, view: View) {}
        override fun onLongClick(item: EpoxyModel, view: View) {}
    }

}
