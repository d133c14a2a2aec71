package app.core

import android.graphics.drawable.Drawable
import android.transition.TransitionManager
import android.util.TypedValue
import android.view.ContextThemeWrapper
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.lifecycle.lifecycleScope
import dralalio.launcher.R
import dralalio.launcher.ui.RoundedImageView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class LookSettingsScreen(
        host: ScopeOwner, callbacks: SettingsScreen2.Callbacks
) : SettingsScreen2(host, callbacks, R.layout.settings_screen_look, false), AppsChangeListener {

    val previewBackground: RoundedImageView = root.findViewById(R.id.hsi_preview_background)
    val previewContainer: ViewGroup = root.findViewById<FrameLayout>(R.id.hsi_preview_container).findViewById(R.id.hsi_preview)

    val settingsModel: SettingsModel = callbacks.model as SettingsModel
    val mediaTypeProvider = ScreenMediaProvider(this, host, callbacks)

    var iconBackground: Drawable? = null
    var appItem: ActivityEntry? = null
    var appWidget: ShortcutRecord? = null

    init {
        // Registered for app changes here and removed in onDestroy, together with the selector set
        // below.
        screenHost.navigator2.clientRegistry.add(this)

        settingsModel.appWidgets.setSelector(mediaTypeProvider)

        host.activity.lifecycleScope.launch {
            withContext(Dispatchers.IO) {
                val component = PreviewApp.component

                appWidget = screenHost.database
                        .queryEntries()
                        .findEntry(component.packageName, component.className, screenHost.profiles.current)

                appItem = appWidget?.let {
                    screenHost.navigator2.tileFor(it.id, true)
                }
            }

            // Runs back on the lifecycle scope's main dispatcher, after both appWidget and appItem
            // were assigned on IO.
            loadPreviewIcon()
        }
    }

    private suspend fun fetchIconBytes(item: ActivityEntry, widget: ShortcutRecord): Drawable? {
        // With no shortcut info the icon background stays null.
        val shortInfo = screenHost.activityInfos.shortcutInfo(item.activityInfo) ?: return null
        val iconPack = screenHost.icons.iconPack()
        val iconLoader = screenHost.icons.iconLoader()
        // Debug string; the value is not used.
        "CURRENT_ICON_SHAPE_PATH_STRING: " + IconShapeDrawable.currentShapePath.get()
        return IconShapeDrawable.fromBytes(iconLoader.loadIcon(shortInfo, widget, iconPack, null, false)?.iconBytes)
    }

    fun updatePreview() {
        // Returns early until the IO lookup has found a tile, so app changes that arrive before
        // then draw nothing.
        val item = appItem ?: return

        val attrs = ContextThemeWrapper(host.activity, screenHost.themeManager.themeRes())

        val backgroundAttr = TypedValue()
        attrs.theme.resolveAttribute(R.attr.previewBackgroundDrawable, backgroundAttr, true)

        val backgroundDrawable = host.activity.getDrawable(backgroundAttr.resourceId)
        previewBackground.setImageDrawable(backgroundDrawable)

        val key = ItemFactory(screenHost, NoopListener(), previewContainer)

        // Must run before the item is attached and restyled so those changes animate.
        TransitionManager.beginDelayedTransition(previewContainer)

        ItemClickHandler(screenHost, item, iconBackground).apply {
            setHideLabels(screenHost.preferences.getBoolean("dralalio.launcher.key.HIDE_DESKTOP_LABELS", false))
        }.attach(key)

        key.label.run {
            setTextColor(attrs.resolveThemeInt(R.attr.onWallpaperColor))

            setShadowLayer(
                    attrs.resolveThemeDimension(android.R.attr.shadowRadius),
                    attrs.resolveThemeDimension(android.R.attr.shadowDx),
                    attrs.resolveThemeDimension(android.R.attr.shadowDy),
                    attrs.resolveThemeInt(R.attr.shadowColorOnWallpaper))
        }
    }

    override fun onDestroy() {
        settingsModel.appWidgets.cancel(mediaTypeProvider)
        screenHost.navigator2.clientRegistry.remove(this)
        super.onDestroy()
    }

    override fun onAppsChanged(installed: List<LauncherItem>, updated: List<LauncherItem>, removed: List<LauncherItem>) {
        updatePreview()
    }

    fun loadPreviewIcon() {
        // Does nothing unless the preview entry and its tile were both found; the preview then
        // keeps a null icon background.
        val item = appItem ?: return
        val widget = appWidget ?: return

        host.activity.lifecycleScope.launch {
            val result = withContext(Dispatchers.IO) {
                fetchIconBytes(item, widget)
            }

            // Assigned on the main thread before updatePreview, which reads iconBackground when it
            // builds the preview item.
            this@LookSettingsScreen.iconBackground = result
            updatePreview()
        }
    }

    /**
     * The preview item ignores clicks and long clicks.
     */
    class NoopListener : ItemListener {
        override fun onClick(item: ItemAdapter.Entry, view: View) {}
        override fun onLongClick(item: ItemAdapter.Entry, view: View) {}
    }

}
