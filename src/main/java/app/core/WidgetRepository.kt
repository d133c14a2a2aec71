package app.core

import android.appwidget.AppWidgetHost
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.os.Build
import dralalio.launcher.savesystem.Database
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * The home screen's widgets: the widget host with the widgets bound to it, the table they are
 * stored in, and the stream of model changes that handlers (OrderActionHandler) apply in order.
 */
class WidgetRepository(val dependencies: AppDependencies) {

    val widgetHost = Host(dependencies.context, dependencies.database)

    private val actionLock = Mutex()

    /** What a task's changes do to the entries held here. */
    private val sink = object : Action {
        override fun update(item: InfoItem) = add(item)

        override fun remove(id: ItemInfoId, immediate: Boolean) = removeId(id)
    }

    /**
     * Hands each collector the repository's changes, one collector at a time in the order they
     * asked (the tasks of OrderActionHandler); once a task is done the stored apps are read again.
     */
    val actions: Flow<Action> = flow {
        actionLock.withLock { emit(sink) }
        (dependencies as? ScrollbarHost)?.databaseHelper?.itemStore?.load()
    }

    fun host(): Host = widgetHost

    /**
     * The app entries (item index 0), each in the slot of its item type; null slots are free.
     * Read and written under the repository's lock.
     */
    @Volatile
    var entries: Array<ItemBase?>? = arrayOfNulls(0)
        private set

    // The other entries (shortcuts, widgets and the like), by id
    private val otherEntries = LinkedHashMap<ItemInfoId, ItemBase>()

    /** Stores the entry: an app in its slot, any other entry by its id. */
    @Synchronized
    fun add(entry: ItemBase) {
        val id = entry.itemId
        if (id.itemIndex == 0) {
            val current = entries ?: arrayOfNulls(0)
            val slots = if (id.itemType < current.size) current.copyOf() else current.copyOf(id.itemType + 1)
            slots[id.itemType] = entry
            entries = slots
        } else {
            otherEntries[id] = entry
        }
    }

    @Synchronized
    fun remove(entry: ItemBase) = removeId(entry.itemId)

    @Synchronized
    private fun removeId(id: ItemInfoId) {
        val current = entries
        if (id.itemIndex == 0 && current != null && id.itemType < current.size) {
            val slots = current.copyOf()
            slots[id.itemType] = null
            entries = slots
        } else {
            otherEntries.remove(id)
        }
    }

    /** The stored entry of the app that home and search list under [AppRegistry.appId]; null if none. */
    fun storedApp(appId: Int): InfoItem? = entries?.firstOrNull { it is InfoItem && it.appId() == appId } as InfoItem?

    /** The entries other than apps, in the order they were stored. */
    @Synchronized
    fun collectEntries(): List<ItemBase> = otherEntries.values.toList()

    /** Shows the sheet (an app's details, for one) on the screen in front. */
    fun open(sheet: DialogModel) = dependencies.dialogManager.showDialog(sheet)

    /** Where a task applies its changes of the stored items; the tasks get it through [actions]. */
    interface Action {
        /** Shows the stored entry in its current state. */
        fun update(item: InfoItem)

        /** Drops the item with this id from the model. */
        fun remove(id: ItemInfoId, immediate: Boolean)

        companion object {
            /** Drops every item of ids. Bit 2 of mask leaves immediate at its default, false. */
            @JvmStatic
            fun removeAll(action: Action, ids: List<ItemInfoId>, immediate: Boolean, mask: Int) {
                val flag = if (mask and 2 != 0) false else immediate
                ids.forEach { action.remove(it, flag) }
            }
        }
    }

    class Host(val context: Context, val storage: Database) {
        val appWidgetHost = AppWidgetHost(context, HOST_ID)
        val appWidgetManager: AppWidgetManager = AppWidgetManager.getInstance(context)

        /** The ids of the widgets bound to this host; the host lists them from Android O on. */
        fun boundWidgetIds(): IntArray =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) appWidgetHost.appWidgetIds else IntArray(0)

        /** The providers of the bound widgets; ids whose provider is gone are left out. */
        fun boundWidgets(): List<ComponentName> =
            boundWidgetIds().toList().mapNotNull { appWidgetManager.getAppWidgetInfo(it)?.provider }
    }

    companion object {
        const val HOST_ID = 1024
    }
}
