package app.core

import android.content.Context
import android.content.ContextWrapper
import dralalio.launcher.R
import kotlinx.coroutines.CoroutineScope

/*
 * What the selection pages (AppSelectionSection and its kinds) read of a tree item and of the
 * container: a page's rows and scrollbar sections, the list's adapter, the app lists and the
 * headers a list shows its groups under.
 */

/** The page's rows, as its collector builds them. */
var TreeItem.items: MutableList<EpoxyModel>
    @Suppress("UNCHECKED_CAST")
    get() = children as MutableList<EpoxyModel>
    set(value) {
        children = value
    }

/** Where the page's scrollbar sections start. */
var TreeItem.positions: List<SectionModel.Section>
    get() = extras
    set(value) {
        extras = value
    }

/** The adapter of the list the page is shown in. */
val TreeItem.adapter: HomeTileAdapter
    get() = getManager().adapter

/** The context the page's icons are themed with. */
fun TreeItem.obtainContext(): Context = context

/** Builds the page's rows again. */
fun TreeItem.refreshSection() = reload()

/** The scope the page's jobs run in. */
val TreeItem.scope: CoroutineScope
    get() = scope()

/** The screen the page is shown in, which starts what the page asks for for a result. */
val TreeItem.screen: BaseLauncherActivity
    get() {
        var context: Context? = getManager().recyclerView.context
        while (context !is BaseLauncherActivity && context is ContextWrapper) {
            context = context.baseContext
        }
        return context as BaseLauncherActivity
    }

/** The layout of the home screen's pages. */
val ScrollbarHost.layout: FavoritesLayout
    get() = favoritesLayout

/** The height a page opened over home keeps clear at its top for its title. */
fun FavoritesLayout.headerHeight(): Int =
    headerHeight + context.resources.getDimensionPixelSize(R.dimen.home_page_header_height)

/** The installed apps that are not hidden, by name. */
fun DataRepository.visibleApps(): List<ItemBase> {
    val registry = (dependencies as ScrollbarHost).appRegistry
    return registry.allApps().filter { !registry.blacklist.contains(it) }
}

/** The hidden apps. */
fun DataRepository.hiddenApps(): List<ItemBase> = (dependencies as ScrollbarHost).appRegistry.blacklist.items.toList()

/** The headers of the groups the selection lists show. */
class SectionHeaders(host: ScrollbarHost) {
    val folderHeader = TitleItem(host.context.getDrawable(R.drawable.ic_folder_create_24dp),
        host.context.getString(R.string.category_folders))
}

private val headers = java.util.WeakHashMap<ScrollbarHost, SectionHeaders>()

val ScrollbarHost.sectionHeaders: SectionHeaders
    get() = synchronized(headers) { headers.getOrPut(this) { SectionHeaders(this) } }

/** Whether no permission dialog is waiting. */
val DatabaseHelper.permissionGranted: Boolean
    get() = allowed

/** Runs the action now, or once the permission dialog that shows has ended. */
fun DatabaseHelper.requestPermission(cancelable: Boolean, action: Runnable) {
    if (allowed) action.run() else register(action)
}

/**
 * Up to [max] shortcuts of the app: those of its manifest and, with [dynamic], those it publishes;
 * none for items that are not apps.
 */
fun queryShortcuts(
    registry: AppRegistry,
    host: ScrollbarHost,
    app: ItemBase,
    pinned: Boolean,
    dynamic: Boolean,
    max: Int,
): List<ItemBase> {
    val entry = app as? ActivityEntry ?: return emptyList()
    return host.repository.loadShortcuts(host, entry, dynamic).take(max)
}
