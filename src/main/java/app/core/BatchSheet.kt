package app.core

import android.app.Notification
import android.app.PendingIntent
import dralalio.launcher.R
import java.util.WeakHashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The sheet that lists the notifications of the batch. [reload] reads the batch, which counts as
 * a check of it: the next batch time is counted from now and the arrived summary goes. Tapping a
 * notification opens it; [onClose] runs once the sheet is taken down.
 */
class BatchSheet(
    @JvmField val batcher: NotificationBatcher,
    private val onClose: () -> Unit
) : BottomSheet<String>(batcher.context, { builder ->
    builder.setTitle(R.string.notification_summary_arrived)
    Unit
}) {

    suspend fun reload() {
        val batch = withContext(Dispatchers.IO) {
            batcher.collectNotifications().batched
        }
        batcher.saveLastCheckTime()
        if (batcher.summaryShown && !batcher.audibleSummary) {
            batcher.cancelBatch()
        }

        // The sheet keeps the lists it was built with, so the tiles go into them.
        val builder = createBuilder()
        if (batch.isEmpty()) {
            builder.addMessage(context.getText(R.string.notification_batch_empty), false)
        }
        for (entry in batch) {
            val content = entry.contentState
            builder.addTile(
                TileStyle.NO_INDICATOR, entry.key,
                content.title ?: entry.packageName, content.text,
                { _: Any? -> open(entry); Unit }, null, false, true
            )
        }
        items.clear()
        items.addAll(builder.items)
        selectableItems.clear()
        selectableItems.addAll(builder.selectableItems)
    }

    /**
     * Sends the notification's content intent; one that cancels itself on a tap leaves the batch
     * as held.
     */
    private fun open(entry: LauncherNotification) {
        val intent = entry.notification.contentIntent ?: entry.notification.fullScreenIntent ?: return
        try {
            intent.send()
        } catch (e: PendingIntent.CanceledException) {
            ErrorLogger.log(e, null)
            return
        }
        if (entry.notification.flags and Notification.FLAG_AUTO_CANCEL != 0) {
            batcher.holdNotification(entry, false)
        }
    }

    override fun hide() {
        super.hide()
        onClose()
    }
}

// The sheet a batch card's button has loaded, until it is shown
private val cardSheets = WeakHashMap<ActionCard, BatchSheet>()

/**
 * Loads the batch of the card's source, the batcher, into a new sheet.
 */
suspend fun ActionCard.loadBatchSheet() {
    val sheet = BatchSheet(container as NotificationBatcher) {}
    sheet.reload()
    cardSheets[this] = sheet
}

/**
 * Shows the sheet [loadBatchSheet] loaded for this card.
 */
fun ActionCard.showBatchSheet() {
    val sheet = cardSheets.remove(this) ?: return
    config.context.dialogManager.showDialog(sheet)
}
