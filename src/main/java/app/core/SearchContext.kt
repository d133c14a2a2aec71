package app.core

import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.LauncherApps
import android.os.Process
import android.view.View
import android.widget.Toast
import dralalio.launcher.R
import dralalio.launcher.search.SearchItem
import ninja.sesame.lib.bridge.v1.SesameShortcut

/**
 * One search: the query (the text "search more apps" looks up in the store), the container it
 * runs in ([host]), the program's own store of apps and shortcuts ([appRepository]) and the
 * header the results start with. SearchResultsBuilder also hands it to the Sesame bridge.
 */
class SearchContext(@JvmField val host: ScrollbarHost, query: String) : AppInfo(query) {
    @JvmField
    val context: Context = host.context

    @JvmField
    val appRepository: DatabaseHelper = host.databaseHelper

    @JvmField
    val header = SectionHeaderItem(host, context.getText(R.string.search_results_title))

    /** A stored entry whose label matches the query, and how well: the start of the label first. */
    class SearchMatch(@JvmField val item: ItemBase, val name: String, val rank: Int) : Comparable<SearchMatch> {
        override fun compareTo(other: SearchMatch): Int = compareValuesBy(this, other, { it.rank }, { it.name })
    }

    companion object {
        private val WORD_BREAK = Regex("[^\\p{L}\\p{N}]+")

        /**
         * The match of [app] for the normalized [query], or null: a label that starts with the query
         * comes first, then one with a word that starts with it, then one that holds it elsewhere.
         * A single character only matches at the start of a word.
         */
        @JvmStatic
        fun buildMatch(search: SearchContext, app: AppEntry, query: String, singleChar: Boolean): SearchMatch? {
            val item = app.item ?: return null
            val label = app.label ?: return null
            if (query.isEmpty()) return null
            val name = LabelFormatter.normalizeQuery(search.context, label.toString(), false, 2)
            val rank = when {
                name.startsWith(query) -> 0
                name.split(WORD_BREAK).any { it.startsWith(query) } -> 1
                !singleChar && name.contains(query) -> 2
                else -> return null
            }
            return SearchMatch(item, name, rank)
        }
    }
}

/**
 * The stored apps and shortcuts with their labels, as search matches them: an app is a stored
 * activity (its label is the one stored beside it), a shortcut any other stored entry. Reads the
 * database, so it runs off the main thread.
 */
class StoredApps(private val host: ScrollbarHost) {
    fun getAll(): List<AppEntry> = entries(true)

    fun getAllShortcuts(): List<AppEntry> = entries(false)

    private fun entries(apps: Boolean): List<AppEntry> {
        val activities = host.databaseHelper.itemStore.apps.mapTo(HashSet()) { AppEntry(it.packageName, it.user, it.className) }
        val userManager = host.userProfiles.userManager
        return host.database.storeDatabase().queryEntries().mapNotNull { record ->
            val entry = AppEntry(record.packageName, record.userId, record.shortcutId)
            if (entry in activities != apps || record.label == null) return@mapNotNull null
            val user = userManager?.getUserForSerialNumber(record.userId) ?: Process.myUserHandle()
            entry.label = record.label
            entry.item = if (apps) {
                val id = AppRegistry.appId(entry.component, record.userId)
                host.appRegistry.find(id) ?: ActivityEntry(BatchKey(record.packageName, user), ItemInfoId(id, 0))
            } else {
                ResolvedShortcut(BatchKey(record.packageName, user), ItemInfoId(record.id, 2), record.label,
                    record.intentUri?.let { Intent.parseUri(it, 0) }, record.shortcutId)
            }
            entry
        }
    }
}

/** How a result row is marked: the one Enter opens, a recent one, a hidden shortcut. */
enum class HighlightType {
    SE_HI_NONE,
    SE_HI_RECENTLY_INSTALLED,
    SE_HI_OPEN_HOTKEY,
    SE_HI_HIDDEN,
}

/**
 * A shortcut search found, with what starts it: its [intent], else the pinned shortcut
 * [shortcutId] of its package, through the launcher service.
 */
class ResolvedShortcut(
    batchKey: BatchKey,
    itemId: ItemInfoId,
    @JvmField val label: String,
    private val intent: Intent?,
    private val shortcutId: String?,
) : ItemBase(batchKey, itemId) {
    override fun launch(host: Any?, view: View?): Boolean {
        val context = view?.context ?: return false
        val bounds = view.let { ViewInflater.getBounds(it) }
        return try {
            if (intent != null) {
                context.startActivity(Intent(intent).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).apply { sourceBounds = bounds })
            } else {
                context.getSystemService(LauncherApps::class.java)!!
                    .startShortcut(batchKey.packageName, shortcutId!!, bounds, null, batchKey.user ?: Process.myUserHandle())
            }
            true
        } catch (e: ActivityNotFoundException) {
            ToastUtils.showToast(context, R.string.error_app_not_available, context, Toast.LENGTH_SHORT)
            false
        } catch (e: RuntimeException) {
            // Not the default home app any more, or the shortcut was disabled meanwhile
            ToastUtils.showToast(context, R.string.error_app_not_available, context, Toast.LENGTH_SHORT)
            false
        }
    }
}

/**
 * Whether the Sesame bridge is asked along with the program's own store (the integration is on),
 * and the app a Sesame shortcut opens, when it is installed.
 */
class QuickSearchSettings(private val host: ScrollbarHost) {
    fun isEnabled(): Boolean = host.searchIntegration.getStatus() == SearchIntegration.Status.ON

    fun resolve(shortcut: SesameShortcut): ResolvedShortcut? {
        val component = shortcut.componentName?.let(ComponentName::unflattenFromString) ?: return null
        val user = Process.myUserHandle()
        val info = host.context.getSystemService(LauncherApps::class.java)!!
            .resolveActivity(Intent.makeMainActivity(component), user) ?: return null
        val id = AppRegistry.appId(component, host.userProfiles.getSerialNumberForUser(user))
        return ResolvedShortcut(BatchKey(component.packageName, user), ItemInfoId(id, 0), info.label.toString(),
            Intent.makeMainActivity(component), null)
    }
}

/** A section title between results; it cannot be opened. */
class SectionHeaderItem(host: ScrollbarHost, private val title: CharSequence) : EpoxyModel(host, 8, 412316860421L) {
    override fun bind(holder: HomeTileAdapter.TileViewHolder) {
        (holder as HomeTileAdapter.HeaderViewHolder).headerText.text = title
    }
}

/** The top quick-search result of Sesame, shown as a result row. */
class SearchShortcutItem(
    val search: SearchContext,
    host: ScrollbarHost,
    shortcut: ResolvedShortcut,
    highlight: HighlightType,
) : SearchItem(host, shortcut, highlight)

/** A recent app or shortcut, shown as a result row while nothing is typed. */
class AppShortcut(context: RecentApps, entry: LauncherEntry, highlight: HighlightType) :
    SearchItem(context.host, entry, highlight)

/** What RecentShortcutsLoader reads: the records of recent apps, and the title the list starts with. */
class RecentAppsOwner(host: ScrollbarHost) {
    @JvmField
    val context = RecentApps(host)

    @JvmField
    val launcher = context

    @JvmField
    val selfEntry = SectionHeaderItem(host, host.context.getText(R.string.search_recent_title))
}

/**
 * The program's own records of recent apps, under the names RecentShortcutsLoader reads them by
 * (its components, database, usage records, launcher and repository are this one object): the apps launched
 * in a time, an app's item by its id, and the apps home already shows.
 */
class RecentApps(@JvmField val host: ScrollbarHost) {
    @JvmField val components = this
    @JvmField val database = this
    @JvmField val usageStats = this
    @JvmField val launcher = this
    @JvmField val repository = this
    @JvmField val prefs = this
    @JvmField val settings = RecentAppsSettings(this)

    /** The start of the time a recent app of Sesame must have been launched in: three days. */
    @JvmField
    val lookback = System.currentTimeMillis() - 3 * 24 * 60 * 60 * 1000L

    fun usageDao() = this

    /** The ids of the apps launched since [start], the latest first, at most [limit]. */
    fun queryRecent(start: Long, limit: Int): List<Int> =
        host.database.launchDao().query(start, System.currentTimeMillis())
            .filter { it.info.itemIndex == 0 }
            .sortedByDescending { it.time }
            .mapNotNull { (host.widgetRepository.entries?.getOrNull(it.info.itemType) as? InfoItem)?.appId() }
            .distinct()
            .take(limit)

    /** The id of the activity when it was launched since [start], else null. */
    fun findUsage(packageName: String, className: String, start: Long): Int? {
        val id = AppRegistry.appId(ComponentName(packageName, className),
            host.userProfiles.getSerialNumberForUser(Process.myUserHandle()))
        return id.takeIf { it in queryRecent(start, Int.MAX_VALUE) }
    }

    fun findActivity(id: Int, installedOnly: Boolean): ActivityEntry? = host.appRegistry.find(id)

    /** The apps home shows already: the favourites. */
    fun getEntries(): List<LauncherEntry> = host.appRegistry.favorites.items.filterIsInstance<LauncherEntry>()
}

/** Whether Sesame's recent apps join the list (the integration is on), and its shortcuts' items. */
class RecentAppsSettings(@JvmField val context: RecentApps) {
    fun isEnabled(): Boolean = context.host.searchIntegration.getStatus() == SearchIntegration.Status.ON

    /** The app shortcut a Sesame shortcut stands for, when its app still publishes it. */
    fun findShortcut(shortcut: SesameShortcut): ShortcutEntry? {
        val component = shortcut.componentName?.let(ComponentName::unflattenFromString) ?: return null
        val id = shortcut.id ?: return null
        val launcherApps = context.host.context.getSystemService(LauncherApps::class.java)!!
        val query = LauncherApps.ShortcutQuery().setPackage(component.packageName).setShortcutIds(listOf(id))
            .setQueryFlags(LauncherApps.ShortcutQuery.FLAG_MATCH_PINNED or LauncherApps.ShortcutQuery.FLAG_MATCH_DYNAMIC)
        return try {
            launcherApps.getShortcuts(query, Process.myUserHandle())?.firstOrNull()?.let(::ShortcutEntry)
        } catch (e: RuntimeException) {
            // Only the default home app may read shortcuts
            null
        }
    }
}
