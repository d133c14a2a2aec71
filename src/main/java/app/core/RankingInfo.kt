package app.core

import android.app.Notification
import android.content.pm.ShortcutInfo
import android.os.Build
import android.service.notification.NotificationListenerService
import android.service.notification.StatusBarNotification

/**
 * What the system's ranking says about one notification: its channel, importance and rank, the
 * conversation it belongs to, and the smart actions and replies the system suggests.
 */
data class RankingInfo(
    val channelId: String?,
    val channelName: CharSequence?,
    val importance: Int,
    val rank: Int,
    val canShow: Boolean,
    val isSuspended: Boolean,
    val conversation: ShortcutInfo?,
    val smartActions: List<Notification.Action>,
    val smartReplies: List<CharSequence>
) {
    /** The actions the system suggests for the notification (its smart actions). */
    @JvmField
    val actionList: List<Notification.Action> = smartActions

    /** The replies the system suggests, offered as reply choices. */
    @JvmField
    val choices: List<CharSequence> = smartReplies

    /**
     * Reads the ranking of [sbn]; fields the platform does not have yet keep neutral values.
     */
    constructor(sbn: StatusBarNotification, ranking: NotificationListenerService.Ranking) : this(
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) ranking.channel?.id else null,
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) ranking.channel?.name else null,
        ranking.importance,
        ranking.rank,
        // Whether the app may show this notification outside the shade (as a badge).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) ranking.canShowBadge() else true,
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) ranking.isSuspended else false,
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) ranking.conversationShortcutInfo else null,
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) ranking.smartActions.orEmpty() else emptyList(),
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) ranking.smartReplies.orEmpty() else emptyList()
    )
}
