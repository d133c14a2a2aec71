package app.core

import android.app.PendingIntent
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.graphics.Point
import android.graphics.drawable.Drawable
import android.net.Uri
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import dralalio.launcher.R
import kotlinx.coroutines.launch

/** Whether the entry opens a pop-up when held: apps do. */
fun LauncherEntry.hasPopup(): Boolean = this is ActivityEntry

/** An installed app's activity, as opposed to one of this launcher's own. */
fun ActivityEntry.isRegularApp(): Boolean = batchKey.packageName != R::class.java.`package`?.name

/**
 * The actions of the entry's pop-up: the app's details, for an app the user installed its
 * removal, and the pop-up's widget, which needs pro: locked (no pro), it offers pro instead. Reads
 * the package manager, so callers run it off the main thread.
 */
fun LauncherEntry.popupActions(presenter: ProPromoPresenter, locked: Boolean): List<PromoPopup.Action> {
    if (this !is ActivityEntry) {
        return emptyList()
    }
    val entry = this
    val host = presenter.dependencies
    val context = host.context
    val actions = ArrayList<PromoPopup.Action>()
    actions.add(PromoPopup.Action(context.getText(R.string.popup_action_app_info), 0) {
        host.launch {
            // An app that went away meanwhile gets no sheet
            runCatching { presenter.startFetch(entry) }
        }
    })
    val systemApp = try {
        context.packageManager.getApplicationInfo(batchKey.packageName, 0).flags and ApplicationInfo.FLAG_SYSTEM != 0
    } catch (e: PackageManager.NameNotFoundException) {
        true
    }
    if (!systemApp) {
        actions.add(PromoPopup.Action(context.getText(R.string.popup_action_uninstall), R.drawable.ic_delete_24dp) { view ->
            val intent = Intent(Intent.ACTION_DELETE, Uri.fromParts("package", entry.batchKey.packageName, null))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            (view?.context ?: context).startActivity(intent)
        })
    }
    actions.add(PromoPopup.Action(context.getText(R.string.app_options_select_widget), R.drawable.ic_widget_24dp, locked) {
        host.itemRegistry.get(HomeTarget.HOME)?.getManager()?.open(HomeWidgetSection.forPopup(host, entry))
    })
    return actions
}

/**
 * An app's pop-up: its actions, its shortcuts as rows ([items], some locked without pro) and
 * its notifications, opened at [point] (the centre of the held view, on screen).
 */
class PromoPopup(
    @JvmField val dependencies: ScrollbarHost,
    @JvmField val source: LauncherEntry,
    @JvmField val shortcuts: List<LauncherEntry>,
    @JvmField val point: Point,
    @JvmField val isPro: Boolean,
    @JvmField val unlocked: Boolean,
    @JvmField val actions: List<Action>,
    @JvmField val notifications: List<NotificationItem>,
    @JvmField val items: List<EpoxyModel>,
) : DialogModel() {

    @JvmField
    val actionTracker = ActionTracker()

    /** Set once the pop-up was used, so closing it is not a cancel. */
    var isHandled = false

    // An action to send once the pop-up is gone
    private var pendingAction: ReplyAction? = null

    override fun createController(host: HostScope): DialogPresenter<out DialogModel> = PromoPopupSheet(host, this)

    /**
     * Sends the notification action, at once or (not immediate) when the pop-up has closed; the
     * tracker holds it while it runs.
     */
    fun performAction(action: ReplyAction, immediate: Boolean) {
        if (immediate) {
            send(action)
        } else {
            pendingAction = action
        }
    }

    /** Closes the pop-up; forced, it closes even while it may not be dismissed. */
    fun close(force: Boolean) {
        dependencies.dialogManager.tryDismiss(this, force, null)
    }

    override fun hide() {
        pendingAction?.let {
            pendingAction = null
            send(it)
        }
    }

    private fun send(action: ReplyAction) {
        actionTracker.active = action
        try {
            action.intent.send()
        } catch (e: PendingIntent.CanceledException) {
            // The app withdrew the action
        } finally {
            actionTracker.active = null
        }
    }

    /**
     * One action of the pop-up: its label, icon (0 for none), whether it is locked without pro and
     * what a click does.
     */
    class Action(
        @JvmField val label: CharSequence,
        @DrawableRes @JvmField val iconRes: Int,
        @JvmField val locked: Boolean = false,
        @JvmField val run: (View?) -> Unit,
    )

    /** The action the pop-up is running, if any. */
    class ActionTracker {
        @Volatile
        var active: Any? = null

        fun activeAction(): Any? = active
    }
}

/**
 * Shows a [PromoPopup] as a sheet: the app's name and icon, then one row per action and shortcut
 * and a preview per notification. A click on a row closes the pop-up first, then runs the row.
 */
class PromoPopupSheet(host: HostScope, popup: PromoPopup) :
    BottomSheetDialogBase<PromoPopup>(host, popup, R.layout.dialog_sheet_list) {

    private class Row(val label: CharSequence, val icon: Drawable?, val locked: Boolean, val run: (View) -> Unit)

    private class RowHolder(val textView: TextView) : RecyclerView.ViewHolder(textView)

    init {
        val context = host.host
        val packageManager = context.packageManager
        val packageName = popup.source.batchKey.packageName
        val header = sheetView.findViewById<View>(R.id.header_text_view) as TextView
        val iconView = sheetView.findViewById<View>(R.id.small_image_view) as ImageView
        try {
            val info = packageManager.getApplicationInfo(packageName, 0)
            header.text = packageManager.getApplicationLabel(info)
            iconView.setImageDrawable(packageManager.getApplicationIcon(info))
        } catch (e: PackageManager.NameNotFoundException) {
            header.text = packageName
        }

        val rows = ArrayList<Row>()
        for (action in popup.actions) {
            val icon = if (action.iconRes != 0) context.getDrawable(action.iconRes) else null
            rows.add(Row(action.label, icon, action.locked) { view ->
                if (action.locked) popup.dependencies.wallpaperManager.showProFeatureDialog() else action.run(view)
            })
        }
        for (model in popup.items) {
            val row = model as? DefaultItemModel
            rows.add(Row(row?.label ?: "", row?.loadIcon(), row?.locked == true) { view -> model.onClick(null, view) })
        }
        // The notifications as previews, with their action and reply chips
        val listener = dralalio.launcher.notification.NotificationListener.getInstance()
        val previews = if (listener == null) emptyList() else popup.notifications.map {
            listener.repository.create(it.notification.sbn, listener.currentRanking)
        }
        fun previewAt(holder: RecyclerView.ViewHolder) = previews[holder.bindingAdapterPosition - rows.size]
        // A tap opens the notification, a long press its channel's settings
        val previewTiles = object : TileModel {
            override fun attachClickListener(holder: HomeTileAdapter.TileViewHolder, view: View) = view.setOnClickListener {
                popup.isHandled = true
                popup.close(false)
                previewAt(holder).handleContentClick(popup.dependencies, it)
            }

            override fun attachLongClickListener(holder: HomeTileAdapter.TileViewHolder, view: View) = view.setOnLongClickListener {
                popup.close(false)
                previewAt(holder).openSettings(popup.dependencies, it, false)
            }

            // The previews bind their icons themselves
            override fun bindTileIcon(holder: HomeTileAdapter.TileViewHolder, enable: Boolean) {}

            override fun getTileAt(holder: RecyclerView.ViewHolder): HomeScreenItem? = null

            override fun onTileTouched(holder: HomeTileAdapter.TileViewHolder) {}
        }
        val recyclerView = sheetView.findViewById<View>(R.id.recycler_view) as RecyclerView
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun getItemCount() = rows.size + previews.size

            override fun getItemViewType(position: Int) = if (position < rows.size) 0 else 5

            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
                if (viewType == 5) return HomeTileAdapter.ConversationTileViewHolder(popup.dependencies, previewTiles, parent, true)
                val textView = TextView(parent.context)
                val padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12f, parent.resources.displayMetrics).toInt()
                textView.setPadding(padding, padding, padding, padding)
                textView.compoundDrawablePadding = padding
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
                textView.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                return RowHolder(textView)
            }

            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                if (holder is HomeTileAdapter.ConversationTileViewHolder) {
                    val notification = previewAt(holder)
                    notification.bindViews(popup.dependencies, notification.obtainSharedState(), holder, true, false, true, true)
                    return
                }
                holder as RowHolder
                val row = rows[position]
                val size = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24f, holder.textView.resources.displayMetrics).toInt()
                row.icon?.setBounds(0, 0, size, size)
                holder.textView.text = row.label
                holder.textView.setCompoundDrawablesRelative(row.icon, null, null, null)
                // Locked rows are dimmed; a click on one opens the pro sheet
                holder.textView.alpha = if (row.locked) 0.5f else 1f
                holder.textView.setOnClickListener { view ->
                    popup.isHandled = true
                    popup.close(false)
                    row.run(view)
                }
            }
        }
        // A preview swiped away dismisses its notification
        ItemTouchHelper(object : ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.START or ItemTouchHelper.END) {
            override fun onMove(rv: RecyclerView, from: RecyclerView.ViewHolder, to: RecyclerView.ViewHolder) = false

            override fun getSwipeDirs(rv: RecyclerView, holder: RecyclerView.ViewHolder) =
                if (holder is HomeTileAdapter.ConversationTileViewHolder) super.getSwipeDirs(rv, holder) else 0

            override fun onSwiped(holder: RecyclerView.ViewHolder, direction: Int) {
                previewAt(holder).dismiss(popup.dependencies)
                popup.close(false)
            }
        }).attachToRecyclerView(recyclerView)
    }
}
