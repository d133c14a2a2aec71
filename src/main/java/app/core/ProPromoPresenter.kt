package app.core

import android.content.pm.LauncherApps
import android.graphics.Color
import android.graphics.Point
import android.graphics.drawable.ColorDrawable
import android.os.Process
import android.widget.ImageView
import android.widget.PopupWindow
import android.graphics.drawable.Drawable
import android.view.View
import app.core.ActivityEntry as AppSource
import app.core.EpoxyModel as ItemClickHandler
import app.core.LauncherEntry as Source
import app.core.SectionedItem as ListItemModel
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import dralalio.launcher.R
import dralalio.launcher.ui.HomeActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ProPromoPresenter(
    val dependencies: ScrollbarHost
) {
    var pendingPromo: PromoInfo? = null

    fun dismissPopup(): Boolean {
        // Only a current PromoPopup counts. Any other dialog is left open and false is returned.
        val currentPopup = currentPopup() ?: return false
        dependencies.dialogManager.dismiss(false)
        return true
    }

    fun showPopupIfIdle(proPromo: ReplyAction): Boolean {
        val currentPopup = currentPopup() ?: return false
        // Acts only when the popup has no action in progress. The popup is marked handled before
        // the action runs and is then closed.
        if (currentPopup.actionTracker.activeAction() == null) {
            currentPopup.isHandled = true
            currentPopup.performAction(proPromo, true)
            currentPopup.close(false)
            return true
        }

        return false
    }

    fun showPopup(source: Source, itemModel: ItemClickHandler, view: View): Boolean {
        if (!source.hasPopup()) {
            return false
        }
        val isPro = dependencies.billingInfo.license().isPro
        // Regular apps pinned to the favorites get the full popup without pro.
        val isFavorite = (
            source is AppSource &&
            source.isRegularApp() &&
            itemModel is ListItemModel &&
            itemModel.section == HomeSection.FAVORITES
        )
        val unlocked = isPro || isFavorite

        val location = IntArray(2)
        view.getLocationOnScreen(location)
        // Screen coordinates of the view's centre: a view at (100, 200) that is 80×40 gives (140,
        // 220).
        val point = Point(location[0] + (view.width / 2.0f).toInt(), location[1] + (view.height / 2.0f).toInt())

        require(source.hasPopup())
        // Items are locked only when the user is neither pro nor on a favorited regular app,
        // because buildItemModels receives !offscreen.
        val offscreen = unlocked

        dependencies.launch {
            val list = withContext(Dispatchers.IO) {
                // This gets !isPro rather than !unlocked, so the actions follow the license even
                // for favorites.
                source.popupActions(this@ProPromoPresenter, !isPro)
            }
            val list2 = dependencies.repository.loadShortcuts(dependencies, source, true)
            val promoItems = buildItemModels(source, list2, !offscreen)
            val notifications = dependencies.dotsController.loadItems(
                dependencies,
                source,
                NotificationFilter(NotificationLevel.PARENT_NOTIFICATION)
            )
            val promoPopup = PromoPopup(dependencies, source, list2, point, isPro, offscreen, list, notifications, promoItems)
            val shellStatusController = dependencies.networkMonitor
            val activityActions = shellStatusController.activityActions
            activityActions.hasPending.set(true)
            activityActions.enqueue { activityRef ->
                val activity = activityRef.get()
                // Only a HomeActivity that is not dragging shows the popup. Otherwise the queued
                // action does nothing.
                if (activity is HomeActivity) {
                    val dragController = activity.dragController
                    if (!dragController.isDragging) {
                        dependencies.dialogManager.showDialog(promoPopup)
                        val analytics = dependencies.analytics
                        val currentTimeMillis = System.currentTimeMillis()
                        // Log the open action at most once every three minutes.
                        if (currentTimeMillis > analytics.nextOpenActionLogTime) {
                            analytics.nextOpenActionLogTime = currentTimeMillis + 180000L
                            analytics.logEvent("open_action")
                        }
                    }
                }
            }
        }
        // Returns true once loading starts. The popup is shown later and is skipped if the
        // activity is not a HomeActivity or a drag is in progress.
        return true
    }

    fun currentPopup(): PromoPopup? {
        return dependencies.dialogManager.currentDialog() as? PromoPopup
    }

    fun buildItemModels(source: Source, list: List<Source>, locked: Boolean): List<ItemClickHandler> {
        return list.mapIndexed { index, item ->
            val itemLocked = locked && item !is FreeSource
            // A source with a session gets a SessionItemModel. Any other source falls back to
            // DefaultItemModel, with the same index from the list.
            dependencies.dotsController.findGroupDot(item)?.let { battleCard ->
                SessionItemModel(dependencies, source, item, battleCard, index, itemLocked)
            } ?: DefaultItemModel(dependencies, source, item, index, itemLocked)
        }
    }

    fun iconLoader(@DrawableRes iconRes: Int, @ColorRes colorRes: Int): suspend () -> Drawable {
        // The resources are resolved only when the loader is invoked, not when it is built.
        return {
            val context = dependencies.context
            LetterDrawable(
                context,
                context.getDrawable(iconRes),
                -1,
                ContextCompat.getColor(context, colorRes)
            )
        }
    }

    suspend fun startFetch(source: Source) {
        val registry = dependencies.appRegistry
        val entry = registry.findEntry(source)
        val details = withContext(Dispatchers.IO) { registry.loadDetails(source) }
        // Throws IllegalArgumentException if the entry or the details are missing, so no sheet is
        // opened.
        require(entry != null && details != null)

        dependencies.widgetRepository.open(
            AppInfoSheet(dependencies, source, entry, details)
        )
    }

    fun BottomSheet<in Any>.Builder.addBenefitItems() {
        setMessage(R.string.pop_up_pro_benefit_message)

        addItem(
            Any(),
            titleRes = R.string.pop_up_pro_benefit_widgets_title,
            messageRes = R.string.pop_up_pro_benefit_widgets_message,
            iconLoader = iconLoader(R.drawable.ic_widget_24dp, R.color.folder_color_variant_a)
        )

        addItem(
            Any(),
            titleRes = R.string.pop_up_pro_benefit_app_list_folders_title,
            messageRes = R.string.pop_up_pro_benefit_app_list_folders_message,
            iconLoader = iconLoader(R.drawable.ic_alphabet_24dp, R.color.folder_color_variant_b)
        )

        addItem(
            Any(),
            titleRes = R.string.pop_up_pro_benefit_app_pop_ups_title,
            messageRes = R.string.pop_up_pro_benefit_app_pop_ups_message,
            iconLoader = iconLoader(R.drawable.ic_app_pop_up, R.color.folder_color_variant_c)
        )

        val featureManager = dependencies.billingInfo
        // Pro users get the benefit list without an upgrade button.
        if (!featureManager.license().isPro) {
            val upgradeButton = featureManager.upgradeButton(false, CoroutineScopeProvider.FEATURE_PREVIEW)
            setPositiveButton(upgradeButton.label, upgradeButton.icon) {
                upgradeButton.onClick(it)
            }
        }
    }

    fun showProFeatureDialog() {
        dependencies.dialogManager.enqueue<Any>(true) {
            setCancelable()
            setTitle(R.string.pro_feature_discovered)
            addBenefitItems()
            setNegativeButton(R.string.button_cancel, null)
        }
    }

    // The button's widget pop-up while it is open
    private var widgetPopup: PopupWindow? = null

    // The apps whose missing launcher icon already asked for the app lists to be read again
    private val staleItems = HashSet<BatchKey>()

    /**
     * Puts the icon of [item] into [imageView], the icon view of the home tile [tile]: a launcher
     * action's own icon, a widget's provider icon, otherwise the app's launcher icon for its user
     * (through the icon pack, from the icon cache). True, once per app, when the app has no
     * launcher activity for that user any more: the tile is out of date and the app lists are to
     * be read again.
     */
    fun loadIcon(item: ItemBase, tile: HomeScreenItem, imageView: ImageView): Boolean {
        val context = imageView.context
        if (item is LauncherItem) {
            imageView.setImageDrawable(item.icon ?: if (item.iconRes != 0) context.getDrawable(item.iconRes) else null)
            return false
        }
        if (item is ItemModel) {
            val info = dependencies.widgetManager.appWidgetManager.getAppWidgetInfo(item.widgetId)
            imageView.setImageDrawable(info?.loadIcon(context, context.resources.displayMetrics.densityDpi))
            return false
        }
        // A widget offered in a list shows its provider's icon, a folder and a placeholder their own
        when (item) {
            is WidgetItem -> imageView.setImageDrawable(item.info.loadIcon(context, context.resources.displayMetrics.densityDpi))
            is CustomEntry -> imageView.setImageResource(R.drawable.ic_folder_create_24dp)
            is PlaceholderItem -> imageView.setImageResource(item.icon)
            is ShortcutEntry -> imageView.setImageDrawable(DefaultItemModel(dependencies, item, item, 0, false).loadIcon())
        }
        if (item is WidgetItem || item is CustomEntry || item is PlaceholderItem || item is ShortcutEntry) {
            return false
        }
        val launcherApps = context.getSystemService(LauncherApps::class.java)
        val activity = try {
            launcherApps?.getActivityList(item.batchKey.packageName, item.batchKey.user ?: Process.myUserHandle())
                ?.firstOrNull()
        } catch (e: SecurityException) {
            // A profile that is gone
            null
        }
        if (activity == null) {
            imageView.setImageDrawable(context.packageManager.defaultActivityIcon)
            return synchronized(staleItems) { staleItems.add(item.batchKey) }
        }
        val icon = dependencies.iconShapeManager.iconCache.getIcon(activity)
        // Each view gets its own copy of the cached icon, so the views do not share its state
        imageView.setImageDrawable(icon.constantState?.newDrawable(context.resources) ?: icon)
        return false
    }

    /**
     * A finger went down on a home tile: an open pop-up (an app's, or the button's widget) closes,
     * so it does not stay over the list being used.
     */
    fun onTileTouched() {
        widgetPopup?.dismiss()
        widgetPopup = null
        dismissPopup()
    }

    /**
     * The pop-up of the launcher action [item] (the home button's pop-up): the widget [model], or
     * else the widget chosen for the pop-up, in a window over [view] that a touch outside closes.
     * Its size is the widget's stored size, else the pop-up's width and the provider's minimum
     * height, in dp. False when the action has no pop-up or there is no such widget.
     */
    fun applyToView(item: LauncherItem, model: ItemModel?, view: View): Boolean {
        if (!item.hasPopup) {
            return false
        }
        val chosen = dependencies.fab.popupItem.get()
        val widgetId = model?.widgetId ?: chosen?.widgetId ?: return false
        val widgetManager = dependencies.widgetManager
        val info = widgetManager.appWidgetManager.getAppWidgetInfo(widgetId) ?: return false
        val hostView = widgetManager.appWidgetHost.createView(view.context, widgetId, info)
        val density = view.resources.displayMetrics.density
        val width = chosen?.width?.takeIf { it > 0 }?.let { (it * density).toInt() }
            ?: dependencies.popupSettings.width.takeIf { it > 0 }?.let { (it * density).toInt() }
            ?: info.minWidth
        val height = chosen?.height?.takeIf { it > 0 }?.let { (it * density).toInt() } ?: info.minHeight
        widgetPopup?.dismiss()
        val popup = PopupWindow(hostView, width, height, true)
        popup.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        popup.isOutsideTouchable = true
        popup.setOnDismissListener {
            if (widgetPopup === popup) {
                widgetPopup = null
            }
        }
        widgetPopup = popup
        popup.showAsDropDown(view)
        return true
    }

    class PromoInfo(
        val source: BatchKey,
        val timestamp: Long,
        val text: CharSequence,
    )

    companion object
}
