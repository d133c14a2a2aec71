/*
 * Builds this card's list: a star section, a spacer that follows the favorites layout style, one
 * wrapped entry per favorite app, then action entries, and publishes the sections to the shared
 * sections state. Layout changes swap the spacer in place and refresh the host only while this
 * card is the active collector. Button clicks and drags both open search. Refresh events are
 * passed on to the parent glance card.
 */
package app.core

import android.graphics.drawable.Drawable
import android.view.View
import dralalio.launcher.R
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import androidx.appcompat.content.res.AppCompatResources

class AgendaCard(services: ScrollbarHost, glanceCard: AtAGlanceCard) : ChannelCollector(
    services, HomeTarget.ALL,
    intArrayOf(9, 3),
    startNode = glanceCard), FeatureManager.ItemBuilder {

    var toolbarEnabled = services.prefs.getBoolean("KEY_TOOLBAR", false)

    /**
     * Holds the current spacer item. onStateChanged replaces it and collectSource reads it, so
     * each rebuild starts from the latest layout style.
     */
    var state: AtomicReference<EpoxyModel> = AtomicReference(SpacerItem(services, services.favoritesLayout.style))
    /**
     * A search icon is shown only when the toolbar preference is off; with the toolbar on,
     * getDrawable returns null.
     */
    var icon: Drawable? = if (!toolbarEnabled) {
        AppCompatResources.getDrawable(context, R.drawable.ic_search_24dp)
    } else {
        null
    }
    val enabled = true

    val isCollapsible: Boolean
        get() = false

    val starItem = ItemInfo(context.getDrawable(
        R.drawable.ic_star_small), "")

    val settingsItem: ItemAppearance = ItemInfo(context.getDrawable(
        R.drawable.ic_circle_small_24dp),
        context.getString(R.string.app_name_untranslated),
        actionIcon = context.getDrawable(
        R.drawable.ic_settings_24dp))

    val lastUpdated = Timestamps.current()

    /**
     * The app's services; the same object the item was made with.
     */
    val services: ScrollbarHost
        get() = owner

    /**
     * The pro status changed: the home card above this page applies its media session again.
     */
    private fun refreshMediaSession() {
        (parent as? AtAGlanceCard)?.refreshMediaSession()
    }

    init {
        // The card is detached first and then registered with the onboarding flow.
        detach()
        services.onboardingFlow.register(this)
    }

    override fun onRefresh(event: LifecycleEvent) {
        refreshMediaSession()
    }

    override fun getDrawable(): Drawable? {
        return icon
    }

    override fun onButtonClick(view: View) {
        services.searchController.openSearch()
    }

    override fun onPaddingChanged(layout: FavoritesLayout) {
        val item = SpacerItem(services, layout.style)
        state.set(item)
        // If no list has been built yet, only state changes, and the next collectSource picks the
        // new spacer up from it.
        if (children.isNotEmpty()) {
            // Index 0 is the spacer because collectSource adds it as the first item.
            children[0] = item
            // The `!!` throws if the host has no active collector at all.
            if (host().activeCollector!! == this@AgendaCard) {
                host().refreshItem(0)
            }
        }
    }

    /**
     * Any drag opens search, and the method always returns true.
     */
    override fun canDrag(view: View, xy: Float): Boolean {
        services.searchController.openSearch()
        return true
    }

    override suspend fun collectSource() {
        // Load the favorites off the main thread
        val apps = withContext(Dispatchers.IO) {
            services.appRegistry.favorites.items.toList() }

        // The builder is sized by the favorite count, before the spacer and action entries are
        // added.
        val builder = SectionListBuilder(services, apps.size)
        // The star section goes in before any item, so the spacer from state and then the apps
        // follow it in order.
        builder.sections.add(SectionListBuilder.Section(starItem, -1))
        builder.addItem(state.get())

        builder.apply {
            val itemWrapper = services.itemWrapper
            for (app in apps) {
                val entry = EntryItem(
                    services, 0, app)
                addItem(itemWrapper.wrapItem(services, entry))
            }
            // This action entry appears only with pro enabled; the entry after it is always added
            // last.
            if (services.onboardingFlow.getState().proEnabled) {
                var entry = EntryItem(
                    services, 0,
                    LauncherActionItem(services, 20),
                    appearance = settingsItem
                )
                addItem(entry)
            }
            var entry = EntryItem(
                services, 0,
                LauncherActionItem(services, 21),
                appearance = settingsItem)
            addItem(entry)
            // The whole child list is replaced with the freshly built items.
            children = items

            extras = sections
            services.sectionsState.let {
                it.sections = sections
                // The observer is told only while attached; otherwise the sections are just stored
                // on the shared state.
                if (it.attached) {
                    it.observer.onChanged(sections)
                }
            }
        }
    }
}
