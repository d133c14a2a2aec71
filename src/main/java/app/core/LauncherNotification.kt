/*
 * Wraps one status bar notification with its ranking and actions. At construction it derives flags
 * such as dismissability, group summary and conversation, plus a numeric priority that compareTo
 * and compareForSort use for ordering. Identity is the notification key: equals and hashCode use
 * only it, so copies made by the secondary constructor stay equal to their source. Text content is
 * built lazily in NotificationStyleData, and conversation data reused across bindings lives in a
 * NotificationSnapshot that obtainSharedState creates once per instance. bindPreview and bindViews
 * fill adapter view holders, while dismiss and handleContentClick route to cancelNotification,
 * which records the first cancel reason before asking the NotificationListener instance to cancel
 * or hold the notification.
 */
package app.core

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.service.notification.StatusBarNotification
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.core.text.PrecomputedTextCompat

import dralalio.launcher.R
import dralalio.launcher.notification.NotificationListener

import com.google.android.material.chip.Chip

import java.util.Objects

import app.core.HomeTileAdapter as NotificationAdapter
import app.core.ScrollbarHost as AppServicesInstaller
import app.core.ScrollbarHost as ProfileScope
import app.core.ScrollbarHost as ServiceScope
import app.core.WallpaperTheme.Companion as ThemeHelper
import app.core.ToastUtils.showToast
import app.core.ErrorReporter.show as showErrorToast
import java.util.concurrent.atomic.AtomicReference

/**
 * isPeek marks a copy whose dismissal or auto-cancel only holds it in the listener's batcher, with
 * reason -2 or -3 instead of -5 or -6.
 */
class LauncherNotification(
    @JvmField
    val context: Context,
    statusBarNotification: StatusBarNotification,
    @JvmField
    val ranking: RankingInfo,
    @JvmField
    val actions: Collection<NotificationActionInfo> = emptyList(),
    val isPeek: Boolean = false
) : BatchCandidate, Comparable<LauncherNotification> {

    /**
     * Null until setCancelReason runs; after that it keeps the first reason, so later cancels
     * change neither it nor cancelTime.
     */
    var cancelReason: Int? = null
    var isMarked: Boolean = false
    var cancelTime: Long? = null

    val statusBarNotification = statusBarNotification

    /**
     * Built once from package name and user; getBatchKey returns it whatever the config, and
     * openSettings compares its user with the scope's profile.
     */
    val batchKey = BatchKey(statusBarNotification.packageName, statusBarNotification.user)

    @JvmField
    val notification: Notification = statusBarNotification.notification
    @JvmField
    val extras: Bundle = notification.extras
    override val category: String? = notification.category
    @JvmField
    val template: String? = extras.getString(Notification.EXTRA_TEMPLATE)

    /**
     * Property initializers run in declaration order, so statusBarNotification, which the key
     * getter reads, is already set here. The cached hash lets hashCode and hasSameKey skip
     * rehashing the key string.
     */
    val keyHash = key.hashCode()

    /**
     * Needs both a group key and FLAG_GROUP_SUMMARY; the flag without a group yields false.
     */
    override val isGroupSummary = (notification.group != null && notification.flags and Notification.FLAG_GROUP_SUMMARY != 0)

    /**
     * Ongoing notifications are not dismissable: dismiss returns false for them, and priority
     * gives them 1 when the ranking lets them show.
     */
    override val isDismissable: Boolean = !(notification.flags and Notification.FLAG_ONGOING_EVENT == Notification.FLAG_ONGOING_EVENT)

    /**
     * The default lazy mode synchronizes first access, and content is parsed only when text is
     * first needed.
     */
    val contentHolder by lazy { NotificationStyleData(this) }

    /**
     * Starts empty and holds a snapshot once obtainSharedState has run.
     */
    @JvmField
    var sharedState = AtomicReference<NotificationSnapshot>()

    /**
     * Any one of three signals is enough: a conversation in the ranking, the "msg" category, or
     * the MessagingStyle template name.
     */
    override val isConversation: Boolean = ranking.conversation != null
            || category == "msg"
            || template == "android.app.Notification\$MessagingStyle"

    @JvmField
    val hasConversationTitle: Boolean = if (isConversation) {
        // Only conversations are checked. When Sdk.isAtLeastP holds, the group-conversation
        // boolean decides; otherwise, under Sdk.isAtLeastN, the mere presence of the conversation
        // title key decides, even if its value is null; otherwise the result is false.
        if (Sdk.isAtLeastP) {
            extras.getBoolean("android.isGroupConversation")
        } else if (Sdk.isAtLeastN) {
            extras.containsKey("android.conversationTitle")
        } else {
            false
        }
    } else {
        false
    }

    /**
     * True for the MediaStyle template, the transport category, a media session extra or the
     * custom-view flag. LazyThreadSafetyMode.NONE leaves first access unsynchronized.
     */
    val mediaStyle by lazy(LazyThreadSafetyMode.NONE) {
        (template == Notification.MediaStyle::class.java.name || category == Notification.CATEGORY_TRANSPORT
                || extras[Notification.EXTRA_MEDIA_SESSION] != null
                || extras.getBoolean(Notification.EXTRA_CONTAINS_CUSTOM_VIEW, false))
    }

    // Higher values sort first; 0 marks a silent notification.
    val priority: Int = when {
        // A template outside mediaStyles yields 0 before any ranking check, while a null template
        // falls through. Example: a BigTextStyle template is in the set and goes on to the ranking
        // checks.
        template != null && !mediaStyles.contains(template) -> 0
        // A notification the ranking cannot show, or one that is suspended, gets 1.
        ranking.canShow && !ranking.isSuspended -> {
            // Dismissable notifications above IMPORTANCE_MIN get 3 as conversations, 2 for a
            // category outside promoCategories (a null category included) and 1 for a promo
            // category; ongoing or minimum-importance ones get 1.
            if (isDismissable && ranking.importance != NotificationManager.IMPORTANCE_MIN) {
                if (isConversation) {
                    3
                } else if (category !in promoCategories) {
                    2
                } else {
                    1
                }
            } else {
                1
            }
        }
        else -> 1
    }

    /**
     * Copies share context and statusBarNotification with the source, so they keep its key and
     * equal it. isPeek defaults to false, not to the source's flag.
     */
    constructor(
        source: LauncherNotification,
        ranking: RankingInfo = source.ranking,
        actions: Collection<NotificationActionInfo> = source.actions,
        isPeek: Boolean = false
    ) : this(
        source.context,
        source.statusBarNotification,
        ranking,
        actions,
        isPeek)

    override fun getBatchKey(config: BatchConfig): BatchKey = batchKey

    override val packageName: String
        get() = statusBarNotification.packageName

    val key: String
        get() = statusBarNotification.key

    val groupKey: String?
        get() = notification.group

    /**
     * Reports only whether the ranking carries a conversation, not whether any title text exists.
     */
    override fun hasTitle(): Boolean = ranking.conversation != null

    override fun isSilent(): Boolean = (priority == 0)

    fun isMedia(): Boolean = mediaStyle

    override fun getChannelId(): String? = ranking.channelId

    override val rank: Int?
        get() = ranking.rank

    /**
     * Orders by descending priority, then descending rank, then descending importance, then
     * categorized before uncategorized, then newest first, and finally by key. Only notifications
     * with the same key compare as 0, matching equals.
     */
    override fun compareTo(other: LauncherNotification): Int {
        var ret: Int

        ret = -priority.compareTo(other.priority)
        if (ret != 0) {
            return ret
        }

        // Example: ranks 5 and 2 give -(5.compareTo(2)) = -1, so rank 5 sorts first.
        ret = -ranking.rank.compareTo(other.ranking.rank)
        if (ret != 0) {
            return ret
        }

        ret = -ranking.importance.compareTo(other.ranking.importance)
        if (ret != 0) {
            return ret
        }

        // Boolean false sorts before true, so a non-null category precedes a null one.
        ret = (category == null).compareTo(other.category == null)
        if (ret != 0) {
            return ret
        }

        // Negating puts the later `when` timestamp first.
        ret = -notification.`when`.compareTo(other.notification.`when`)
        if (ret != 0) {
            return ret
        }

        return key.compareTo(other.key)
    }

    /**
     * Puts group summaries first, then orders by sortKey ascending, with keyed notifications ahead
     * of unkeyed ones, and only then falls back to compareTo.
     */
    fun compareForSort(other: LauncherNotification): Int {
        var ret: Int

        // true.compareTo(false) is 1, which negates to -1, so a summary sorts ahead of a child.
        ret = -isGroupSummary.compareTo(other.isGroupSummary)
        if (ret != 0) {
            return ret
        }

        val sortKey = notification.sortKey
        val otherSortKey = other.notification.sortKey

        // Example: sort keys "a" and "b" return a negative value before priority is consulted; if
        // only this side has a key it comes first.
        if (sortKey != null) {
            if (otherSortKey == null) {
                return -1
            }
            ret = sortKey.compareTo(otherSortKey)
            if (ret != 0) {
                return ret
            }
        } else if (otherSortKey != null) {
            return 1
        }

        return compareTo(other)
    }

    /**
     * equals already reduces to hasSameKey, so the result matches the key check.
     */
    fun isSameAs(other: LauncherNotification): Boolean =
        this == other || hasSameKey(other)

    /**
     * The hash comparison rejects most mismatches cheaply; the string comparison settles hash
     * collisions.
     */
    fun hasSameKey(other: LauncherNotification): Boolean =
        keyHash == other.keyHash && key == other.key

    /**
     * && binds tighter than ||, so postTime and ranking are compared only after the keys match.
     */
    fun isSameNotification(other: LauncherNotification): Boolean =
        this === other || hasSameKey(other) && postTime == other.postTime && ranking == other.ranking

    override fun hashCode(): Int = keyHash

    /**
     * Equality and hashCode use only the key, so copies with a different ranking, actions or peek
     * flag are equal. isSameNotification also compares postTime and ranking.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        return (other is LauncherNotification && hasSameKey(other))
    }

    /**
     * Returns false without launching when the notification's user differs from the scope's
     * profile user. Otherwise it returns true, even when the launch fails and a toast appears
     * instead.
     */
    fun openSettings(scope: ProfileScope, view: View? = null, isAppSettings: Boolean = true): Boolean {
        if (batchKey.user != scope.profile.user) {
            return false
        }

        val channelId = ranking.channelId
        val action = if (isAppSettings) {
            "android.settings.APP_NOTIFICATION_SETTINGS"
        } else {
            "android.settings.CHANNEL_NOTIFICATION_SETTINGS"
        }
        val intent = Intent(action)
        // The app page receives the channel both as the fragment-args key extra and inside a
        // nested Bundle under the show-fragment-args key; the channel page receives it as the
        // CHANNEL_ID extra. A null channelId is put as it is.
        if (isAppSettings) {
            val args = Bundle()
            intent.putExtra(":settings:fragment_args_key", channelId)
            args.putString(":settings:fragment_args_key", channelId)
            intent.putExtra(":settings:show_fragment_args", args)
        } else {
            intent.putExtra("android.provider.extra.CHANNEL_ID", channelId)
        }
        val settingsIntent = intent.putExtra("android.provider.extra.APP_PACKAGE", batchKey.packageName)
        settingsIntent.applyLaunchFlags()
        settingsIntent.sourceBounds = view?.getBoundsOnScreen()
        // Without a view, sourceBounds becomes null and Animations.getDefaultOptions supplies the
        // options.
        val options = Animations.getOptions(view) ?: Animations.getDefaultOptions(context)
        try {
            context.startActivity(settingsIntent, options)
        } catch (err: ActivityNotFoundException) {
            showToast(context, R.string.error_app_not_available, context, Toast.LENGTH_SHORT)
        } catch (err: Exception) {
            showErrorToast(context, R.string.error_unknown, context, Toast.LENGTH_SHORT, err, null)
        }
        return true
    }

    /**
     * Non-dismissable notifications return false at once. Otherwise the result is
     * cancelNotification's, with reason -2 for peek copies and -5 for others.
     */
    fun dismiss(scope: ServiceScope): Boolean {
        if (!isDismissable) {
            return false
        }
        return cancelNotification(scope, if (isPeek) -2 else -5)
    }

    /**
     * Sends the content intent, or the full-screen intent when there is none. If there is no
     * intent or the PendingIntent is cancelled, success is false, and the method shows the
     * not-available toast and returns false.
     */
    fun handleContentClick(services: AppServicesInstaller, target: View): Boolean {
        val pendingIntent = notification.contentIntent ?: notification.fullScreenIntent

        val success = pendingIntent?.let {
            try {
                // The send overload taking a Context and an options Bundle exists from API 23, so
                // older releases use the plain send without options.
                if (Sdk.isAtLeastM) {
                    pendingIntent.send(context, 0, null, null, null, null, Animations.getOptions(target))
                } else {
                    pendingIntent.send()
                }
            } catch (err: PendingIntent.CanceledException) {
                return@let false
            }
            return@let true
        } ?: false

        if (success) {
            // Only FLAG_AUTO_CANCEL notifications are cancelled after a successful send. The
            // cancel result is ignored, so a failed cancel still reports the click as handled.
            if (notification.flags and Notification.FLAG_AUTO_CANCEL != 0) {
                val reason = if (isPeek) -3 else -6
                cancelNotification(services, reason)
            }
            return true
        }

        showToast(context, R.string.error_app_not_available, context, Toast.LENGTH_SHORT)
        return false
    }

    fun getAccentColor(): Int = ContrastHelper.ensureContrast(notification.color, Color.WHITE, true, 3.0)

    val postTime: Long
        get() = statusBarNotification.postTime

    override val importance: Int
        get() = ranking.importance

    override val channelName: CharSequence?
        get() = ranking.channelName

    val contentState: NotificationStyleData
        get() = contentHolder

    /**
     * Reading contentHolder forces the lazy parse, so printing a notification builds its content.
     */
    override fun toString(): String {
        val contentState = contentHolder
        return contentState.header.toString() + ": " + contentState.title + " - " + contentState.text
    }

    /**
     * Night mode always uses the dark on-background color. Otherwise the contrast-adjusted accent
     * applies unless it is transparent, in which case the default icon color resource is used.
     */
    fun resolveColor(nightMode: Boolean): Int {
        return if (nightMode) {
            ColorResolver.resolve(context, R.color.on_background_dark)
        } else if (getAccentColor() != Color.TRANSPARENT) {
            getAccentColor()
        } else {
            ColorResolver.resolve(context, R.color.notification_icon_default_color)
        }
    }

    /**
     * The reason is recorded first, so it stays set even when the listener is missing and false is
     * returned. A null scope.activity makes requireNonNull throw NullPointerException before any
     * cancel.
     */
    fun cancelNotification(scope: ServiceScope, reason: Int): Boolean {
        setCancelReason(reason)

        Objects.requireNonNull(scope.activity)
        val notificationListener = NotificationListener.getInstance()
        if (notificationListener == null) {
            ErrorReporter.report(IllegalStateException("Listener is null"), null)
            return false
        }

        // Peek copies are only held in the batcher. For other notifications, a child with a group
        // key first has its group summary cancelled (skipped when findSummary returns null), then
        // itself. Any exception goes to onCancelFailed and is reported, and true is still
        // returned.
        if (isPeek) {
            notificationListener.batcher?.holdNotification(this, false)
        } else {
            try {
                if (!isGroupSummary && groupKey != null) {
                    notificationListener.findSummary(this)?.let { summary ->
                        notificationListener.cancelNotification(summary.key)
                    }
                }
                notificationListener.cancelNotification(key)
            } catch (err: Exception) {
                notificationListener.onCancelFailed(this, null)
                ErrorReporter.report(err, null)
            }
        }

        return true
    }

    /**
     * cancelTime is wall-clock milliseconds, taken only together with the first reason.
     */
    fun setCancelReason(reason: Int) {
        if (cancelReason != null) {
            return
        }
        cancelReason = reason
        cancelTime = System.currentTimeMillis()
    }

    /**
     * Compares only the sizes of smart actions and smart replies, not their items.
     */
    fun hasSameCounts(other: LauncherNotification): Boolean =
        ranking.smartActions.size == other.ranking.smartActions.size
                && ranking.smartReplies.size == other.ranking.smartReplies.size

    /**
     * Shows the app label as header, plus subtext, title and text, hiding each text view that
     * would be empty. Conversations allow 3 text lines and others 1, and setMaxLines runs only
     * when that value changes.
     */
    fun bindPreview(app: AppEntry, vh: NotificationAdapter.NotificationPreviewViewHolder) {
        val contentState = contentState
        val title = contentState.title
        val contentText = contentState.text

        bindSubtext(vh)
        vh.headerView.text = app.label

        val hasTitle = !title.isNullOrEmpty()
        val hasText = contentText.length > 0

        vh.titleView.run {
            if (hasTitle) {
                visibility = View.VISIBLE
                setText(title)
            } else {
                visibility = View.GONE
            }
        }

        vh.textView.run {
            if (hasText) {
                visibility = View.VISIBLE
                val lines = if (isConversation) 3 else 1
                if (getMaxLines() != lines) {
                    setMaxLines(lines)
                }
                setText(contentText)
            } else {
                visibility = View.GONE
            }
        }
    }

    /**
     * Binds a conversation tile. conversationPresent selects the snapshot's title, text, large
     * icon and messages over this notification's own content. Child rows and chips are reused,
     * with only the count difference added or removed, and chips are built only when both
     * conversationPresent and showActions hold.
     */
    fun bindViews(
        services: AppServicesInstaller,
        sharedState: NotificationSnapshot,
        vh: NotificationAdapter.ConversationTileViewHolder,
        canReply: Boolean,
        conversationPreviewSender: Boolean,
        conversationPresent: Boolean,
        showActions: Boolean) {

        val context = vh.rootView.context

        // Snapshot colors are recomputed only when the stored night-mode flag differs from the
        // current theme, so tiles sharing one snapshot resolve them once per mode change.
        if (sharedState.isNightMode != ThemeHelper.isNightMode(context)) {
            val nightMode = ThemeHelper.isNightMode(context)
            sharedState.isNightMode = nightMode
            sharedState.textColor = resolveColor(nightMode)
            sharedState.chipBackgroundColor = if (nightMode) {
                val color = ColorResolver.resolve(this.context, R.color.background_secondary_dark)
                ColorStateList.valueOf(color)
            } else {
                sharedState.defaultChipBackgroundColor
            }
        }

        // With a conversation, the snapshot title becomes the subtext; otherwise this
        // notification's own title does.
        val subtext: CharSequence?
        if (conversationPresent) {
            subtext = sharedState.title
        } else {
            subtext = contentState.title
        }

        val title = contentState.header
        val hasSubtext = subtext.isNullOrEmpty().not()
        val hasTitle = hasSubtext || title.isNullOrEmpty().not()

        vh.headerView.run {
            if (hasTitle) {
                visibility = View.VISIBLE
                // Example: header "App" and subtext "Team" give "App • Team" when
                // conversationPreviewSender is set, and just "Team" otherwise.
                var text: CharSequence? = if (hasSubtext) {
                    if (conversationPreviewSender) {
                        "$title • $subtext"
                    } else {
                        subtext
                    }
                } else {
                    title
                }
                setText(text)
            } else {
                visibility = View.GONE
            }
        }

        bindSubtext(vh)

        // The message loop later reassigns appSmallIcon, but smallIconView is set before that
        // loop, so it shows the snapshot's small icon.
        var appSmallIcon: Drawable? = sharedState.smallIcon
        val appLargeIcon: Drawable? = if (conversationPresent) sharedState.largeIcon else null
        val contentText: CharSequence = if (conversationPresent) {
            sharedState.contentText ?: ""
        } else {
            contentState.text
        }

        val hasLargeIcon = appLargeIcon != null

        vh.smallIconView.run {
            visibility = View.VISIBLE
            setImageDrawable(appSmallIcon)
        }
        // With a conversation, the text goes to textView through a PrecomputedTextCompat future
        // and titleView is hidden. Without one, the content text goes to titleView and textView is
        // hidden.
        if (conversationPresent) {
            vh.titleView.visibility = View.GONE
            vh.textView.run {
                if (contentText.isNotEmpty()) {
                    visibility = View.VISIBLE

                    val future = PrecomputedTextCompat.getTextFuture(contentText, textMetricsParamsCompat, null)
                    setTextFuture(future)
                } else {
                    visibility = View.GONE
                }
            }
        } else {
            vh.titleView.run {
                if (contentText.isNullOrEmpty()) {
                    visibility = View.GONE
                } else {
                    visibility = View.VISIBLE
                    setText(contentText)
                }
            }
            vh.textView.visibility = View.GONE
        }

        vh.largeIconView.run {
            if (hasLargeIcon) {
                visibility = View.VISIBLE
                setImageDrawable(appLargeIcon)
            } else {
                visibility = View.GONE
            }
        }

        val messages = sharedState.messages
        val numMessages = messages.size

        val conversationView = vh.conversationContainer
        if (conversationPresent && numMessages != 0) {
            // Example: 5 messages and 3 rows inflate 2 rows; 2 messages and 3 rows remove 1 row
            // from index 2. Each inflated row keeps its ConversationViewHolder in its tag, which
            // the loop below reads back.
            val childDiff = numMessages - conversationView.childCount
            if (childDiff != 0) {
                if (childDiff > 0) {
                    for (i in 0..childDiff - 1) {
                        val item = inflate(conversationView, R.layout.actions_tile_notification_conversation_item, false)
                        item.tag = ConversationViewHolder(item)
                        conversationView.addView(item)
                    }
                } else {
                    conversationView.removeViews(numMessages, -childDiff)
                }
            }

            for (i in 0..numMessages - 1) {
                val message = messages[i]
                val rowHolder = (conversationView.getChildOrThrow(i).tag as ConversationViewHolder)

                appSmallIcon = message.icon
                rowHolder.iconView.setImageDrawable(appSmallIcon)

                val header = message.sender
                rowHolder.headerView.run {
                    if (header.isNullOrEmpty()) {
                        visibility = View.GONE
                    } else {
                        visibility = View.VISIBLE
                        setText(header)
                    }
                }

                val content = message.text
                rowHolder.contentView.run {
                    if (content.isNullOrEmpty()) {
                        visibility = View.GONE
                    } else {
                        visibility = View.VISIBLE
                        setText(content)
                    }
                }
            }
        } else {
            // Without a conversation, or with no messages, every row is removed.
            if (conversationView.childCount > 0) {
                vh.conversationContainer.removeAllViews()
            }
        }

        if (conversationPresent && showActions) {
            val notificationActions = sharedState.actions
            val replyAction = sharedState.replyAction
            // The first action is left out when its reply choices are shown instead.
            val skipped = if (replyAction != null && canReply) 1 else 0
            val chipGroup = vh.chipGroup
            // Example: 4 actions, a reply action, canReply and 3 choices give skipped 1,
            // actionCount 3 and chipCount 6. Chips 0 to 2 show actions 1 to 3, and chips 3 to 5
            // show choices 0 to 2.
            val actionCount = notificationActions.size - skipped
            val choices = if (canReply) replyAction?.choices else null
            val chipCount = (choices?.size ?: 0) + actionCount

            val chipContext = vh.rootView.context
            val childDiff = chipCount - chipGroup.childCount
            if (childDiff != 0) {
                if (childDiff > 0) {
                    for (i in 0..childDiff - 1) {
                        val chip: CheckBox = Chip(chipContext, null)
                        // New chips get the theme typeface; a null fontProvider makes !! throw
                        // here.
                        val font = services.themeManager.fontProvider!!
                        chip.typeface = font.getTypeface(true, true)
                        chipGroup.addView(chip)
                    }
                } else {
                    // Surplus chips are removed from index chipCount onward.
                    chipGroup.removeViews(chipCount, -childDiff)
                }
            }

            val childCount = chipGroup.childCount

            for (i in 0..childCount - 1) {
                // Action chips take the snapshot colors and an ActionChipClickListener bound to
                // this notification. Reply chips get a stroke, the theme background and secondary
                // text color, and a ReplyChipClickListener for the choice.
                if (i < actionCount) {
                    val action = notificationActions[i + skipped]
                    (chipGroup.getChildOrThrow(i) as Chip).run {
                        text = action.title
                        tag = action
                        chipIcon = action.icon
                        chipStrokeWidth = 0F
                        setTextColor(sharedState.textColor)
                        chipBackgroundColor = sharedState.chipBackgroundColor
                        setOnClickListener(ActionChipClickListener(this@LauncherNotification, services, sharedState, action))
                    }
                } else {
                    val background = ColorStateList.valueOf(chipGroup.context.getResolvedColor(R.attr.backgroundColor))
                    val strokeWidth = this.context.getDimension(R.dimen.notification_reply_chip_stroke_width)
                    // choices is non-null here: when it is null, chipCount equals actionCount, so no index
                    // reaches this branch.
                    val choice = choices!![i - actionCount]
                    (chipGroup.getChildOrThrow(i) as Chip).run {
                        text = choice
                        tag = choice
                        chipIcon = null
                        chipStrokeWidth = strokeWidth
                        setTextColor(chipGroup.context.getResolvedColor(R.attr.onBackgroundSecondaryColor))
                        chipBackgroundColor = background
                        setOnClickListener(ReplyChipClickListener(services, replyAction, this))
                    }
                }
            }
        } else {
            // Without a conversation, or when showActions is false, every chip is removed.
            if (vh.chipGroup.childCount > 0) {
                vh.chipGroup.removeAllViews()
            }
        }
    }

    /**
     * With no provider the subtext view is hidden. Otherwise the provider's text is compared with
     * cachedSubtextSource, and cachedSubtext is rebuilt with a leading bullet only when the text
     * changes. Example: "2m" becomes " • 2m" and is reused until the provider returns something
     * else.
     */
    fun bindSubtext(vh: NotificationAdapter.NotificationPreviewViewHolder) {
        val contentState = contentState
        val provider = contentState.subtextProvider
        val subtext: String? = if (provider == null) {
            null
        } else {
            val current = provider.getText()
            if (current == contentState.cachedSubtextSource) {
                contentState.cachedSubtext
            } else {
                contentState.cachedSubtextSource = current
                contentState.cachedSubtext = " \u2022 " + current
                contentState.cachedSubtext
            }
        }

        vh.subtextView.run {
            if (subtext.isNullOrEmpty()) {
                visibility = View.GONE
            } else {
                visibility = View.VISIBLE
                text = subtext
            }
        }
    }

    /**
     * The fast path returns a stored snapshot without building one, so NotificationSnapshot(this)
     * is constructed only while none is stored.
     */
    fun obtainSharedState(): NotificationSnapshot {
        val sharedState = this.sharedState.get()
        if (sharedState != null) {
            return sharedState
        }

        val newSharedState = NotificationSnapshot(this)
        // compareAndSet stores the new snapshot only while none is set, so an existing snapshot is
        // never replaced; a caller that lost the race gets the stored one.
        this.sharedState.compareAndSet(null, newSharedState)

        return this.sharedState.get() ?: newSharedState
    }

    /**
     * Looks up the three row views once per inflated row; each !! throws if the layout lacks the
     * id.
     */
    class ConversationViewHolder(view: View) {
        val iconView: ImageView = view.findViewById<ImageView>(R.id.icon_image_view)!!
        val headerView: TextView = view.findViewById<TextView>(R.id.header_text_view)!!
        val contentView: TextView = view.findViewById<TextView>(R.id.content_text_view)!!
    }

    companion object {
        /**
         * Categories for which priority caps dismissable non-conversation notifications at 1.
         */
        @JvmField
        val promoCategories: Set<String> = setOf("promo", "sys", "progress", "err", "service")

        /**
         * Template names that priority passes on to the ranking checks; any other non-null
         * template yields 0.
         */
        @JvmField
        val mediaStyles: Set<String> = setOf(
            "android.app.Notification\$Style",
            "android.app.Notification\$MessagingStyle",
            "android.app.Notification\$BigTextStyle",
            "android.app.Notification\$InboxStyle",
            "android.app.Notification\$BigPictureStyle",
            "android.app.Notification\$DecoratedCustomViewStyle")
    }
}
