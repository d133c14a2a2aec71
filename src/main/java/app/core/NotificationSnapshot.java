/*
 * Turns a LauncherNotification into the display-ready parts of a notification tile: a short list
 * of actions with an optional inline reply, a title, body text, message entries and icons. The
 * constructor does all the work in one pass and in a fixed order: actions, then reply selection,
 * then messaging-style data, then title, body text, large icon, picture, chip colour and small
 * icon. Later steps read earlier results, so the title and body prefer messaging data whenever it
 * exists. appendSummary and appendImage are text helpers used during that pass, and
 * Companion.createAvatar draws a fallback avatar for senders with no icon.
 */
package app.core;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.RemoteInput;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.text.style.TextAppearanceSpan;

import androidx.core.graphics.drawable.IconCompat;

import dralalio.launcher.R;
import dralalio.launcher.core.LauncherApplication;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import kotlin.Lazy;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.math.MathKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.LazyKt;

public final class NotificationSnapshot {
    /**
     * Not assigned by the constructor; it stays null until other code sets it.
     */
    public ColorStateList chipBackgroundColor;
    /**
     * First action whose RemoteInput accepts free-form text and that has a PendingIntent, or null
     * if no action qualifies; when set, its action also sits at index 0 of actions.
     */
    public final ReplyAction replyAction;
    public ColorStateList defaultChipBackgroundColor;

    /**
     * Body text: the messaging subtitle (or "" for messaging notifications), otherwise a styled
     * SpannableStringBuilder built from the notification's template.
     */
    public final CharSequence contentText;
    /**
     * Final title after messaging, compact-title and subtext rules have been applied; may be null.
     */
    public final CharSequence title;

    /**
     * Never null once constructed: falls back to a circular badge around the small icon or the
     * bell drawable.
     */
    public final Drawable largeIcon;
    /**
     * Rounded picture for BigPictureStyle notifications carrying a bitmap, otherwise null.
     */
    public final Drawable pictureDrawable;
    public final Drawable smallIcon;

    /**
     * Message entries for multi-group conversations; empty for non-messaging notifications and for
     * single-group conversations, whose text goes to contentText instead.
     */
    public final List<MessageEntry> messages;

    public int textColor;
    /**
     * Ordered actions shown on the tile, with the reply action moved to the front when one exists.
     */
    public final List<NotificationActionInfo> actions;
    /**
     * The AtomicBoolean is created only on first access to the lazy value, through
     * AtomicBooleanFactory.
     */
    public final Lazy atomicBooleanLazy = LazyKt.lazy(AtomicBooleanFactory.INSTANCE);
    public Boolean isNightMode;

    public NotificationSnapshot(LauncherNotification notification) {
        Bundle extras = notification.extras;
        String template = notification.template;
        // Starts from the big-title extra; it may be replaced below by the messaging title, the
        // compact title, or cleared.
        CharSequence title = extras.getCharSequence(Notification.EXTRA_TITLE_BIG);

        Context context = notification.context;
        Notification systemNotification = notification.notification;

        // Style data supplies compactTitle and a title used to detect a redundant title further
        // down.
        NotificationStyleData styleData = notification.getContentState();

        int accentColor = notification.getAccentColor();

        // Actions taken from the ranking, which are appended only when space remains and
        // AppConfig.ENABLE_ACTIONS is set.
        List<? extends Notification.Action> notificationActions;
        notificationActions = notification.ranking.actionList;
        Collection<NotificationActionInfo> prebuiltActions = notification.actions;

        // Extract actions to browse
        final List<NotificationActionInfo> actions = new ArrayList<>();

        // Wearable-extender actions take precedence on non-legacy builds; at most the first 3 are
        // tried, and any that NotificationActionInfo.from turns into null are skipped, so fewer
        // than 3 may be added.
        if (!AppConfig.IS_LEGACY && systemNotification.extras.containsKey("android.wearable.EXTENSIONS")) {
            final List<Notification.Action> wearableActions = new Notification.WearableExtender(systemNotification).getActions();

            if (wearableActions != null && !wearableActions.isEmpty()) {
                int count = Math.min(wearableActions.size(), 3);
                if (count > 0) {
                    int i = 0;
                    do {
                        int index = i;
                        i = i + 1;

                        final NotificationActionInfo info = NotificationActionInfo.Companion.from(wearableActions.get(index));
                        if (info != null) actions.add(info);
                    }

                    while (i < count);
                }
            }
        }

        // Only when no wearable action was added, the notification's own actions are used with the
        // same 3-item cap and null filtering.
        if (actions.isEmpty()) {
            final Notification.Action[] systemActions = systemNotification.actions;
            if (systemActions != null && systemActions.length != 0) {
                int count = Math.min(systemActions.length, 3);
                if (count > 0) {
                    int i = 0;
                    do {
                        int index = i;
                        i = i + 1;

                        final NotificationActionInfo info = NotificationActionInfo.Companion.from(systemActions[index]);
                        if (info != null) actions.add(info);
                    }

                    while (i < count);
                }
            }
        }

        // Room left for ranking actions, clamped to 0..2. Examples: 0 actions gives min(4, 2) = 2,
        // 3 actions gives 1, 5 actions gives max(-1, 0) = 0.
        int actionsCount = Math.min(Math.max(4 - actions.size(), 0), 2);

        // Ranking actions are wrapped directly, with their icon loaded against the context; a null
        // icon yields a null drawable.
        if (actionsCount > 0 && !notificationActions.isEmpty()) {
            if (AppConfig.ENABLE_ACTIONS) {
                int count = Math.min(notificationActions.size(), actionsCount);
                if (count > 0) {
                    int i = 0;
                    do {
                        int index = i;
                        i = i + 1;

                        final Notification.Action systemAction = notificationActions.get(index);
                        final CharSequence actionTitle = systemAction.title;
                        final Icon actionIcon = systemAction.getIcon();
                        final Drawable actionDrawable = actionIcon == null ? null : actionIcon.loadDrawable(context);
                        final PendingIntent actionIntent = systemAction.actionIntent;
                        actions.add(new NotificationActionInfo(systemAction, actionTitle, actionDrawable, actionIntent, null));
                    }

                    while (i < count);
                }
            }
        }

        // Add prebuilt actions
        if (!prebuiltActions.isEmpty()) {
            // Prebuilt actions are appended after the cap checks, so they are never limited by the
            // counts above.
            actions.addAll(prebuiltActions);
        }

        // Set reply action
        ReplyAction replyAction = null;

        // Scans actions in list order and stops at the first match, so an earlier action wins over
        // a later one that also takes replies.
        if (!actions.isEmpty()) {
            for (final NotificationActionInfo actionInfo : actions) {
                final Notification.Action systemAction = actionInfo.action;
                if (systemAction == null) continue;

                // Within one action, the first RemoteInput that allows free-form input is the one
                // used; inputs without free-form input are ignored.
                final RemoteInput[] remoteInputs = systemAction.getRemoteInputs();
                RemoteInput remoteInput = null;
                if (remoteInputs != null) {
                    for (final RemoteInput input : remoteInputs) {
                        if (input.getAllowFreeFormInput()) {
                            remoteInput = input;
                            break;
                        }
                    }
                }
                if (remoteInput == null) continue;

                final PendingIntent intent = systemAction.actionIntent;
                if (intent == null) continue;

                // Smart-reply choices from the ranking win; only when that list is empty are the
                // RemoteInput's own choices used, or an empty list if it has none.
                List<CharSequence> choices = notification.ranking.choices;
                if (choices.isEmpty()) {
                    final CharSequence[] remoteChoices = remoteInput.getChoices();
                    choices = remoteChoices != null ? ArraysKt.toList(remoteChoices) : CollectionsKt.emptyList();
                }

                // Keeps at most 3 choices; subList is a view over the original list.
                if (choices.size() > 3) {
                    choices = choices.subList(0, 3);
                }

                replyAction = new ReplyAction(notification, actionInfo, systemAction, intent, remoteInput, choices);
                break;
            }
        }

        this.replyAction = replyAction;

        if (this.replyAction != null) {
            final NotificationActionInfo replyInfo = this.replyAction.actionInfo;

            // Moves the reply action to the front unless it is already first; remove then add at
            // index 0 keeps exactly one copy.
            if (!actions.isEmpty() && ListUtils.first(actions) != replyInfo) {
                actions.remove(replyInfo);
                actions.add(0, replyInfo);
            }
        }

        this.actions = actions;

        // Extract messages data
        final MessagingData messagingData;
        // Messaging handling applies only when the template is exactly MessagingStyle and the
        // build is not legacy.
        final boolean isMessaging = Intrinsics.areEqual(template, "android.app.Notification$MessagingStyle");

        if (!AppConfig.IS_LEGACY && isMessaging) {
            final boolean hasConversationTitle = notification.hasConversationTitle;
            final int messagingColor = notification.getAccentColor();
            final Parcelable[] parcelables = extras.getParcelableArray(Notification.EXTRA_MESSAGES);

            // Without a messages array there is no messaging data, and later steps fall back to
            // the generic text path.
            if (parcelables == null) {
                messagingData = null;
            } else {
                CharSequence conversationTitle = extras.getCharSequence(Notification.EXTRA_CONVERSATION_TITLE);
                // The conversation user is resolved lazily, so the extras are only read for it
                // when some group has no sender.
                final Lazy user = CoroutineLauncher.lazy(3, new MessagingUserProducer(extras));
                final List<ChatMessage> chatMessages = ChatMessage.Companion.fromParcelables(parcelables);

                // Group consecutive messages of the same sender
                final List<MessageGroup> groups;
                // Zero or one message is handled without the grouping loop: no messages gives an
                // empty list, one gives a single group keyed by sender key, falling back to name.
                if (chatMessages.size() < 2) {
                    if (!chatMessages.isEmpty()) {
                        final ChatMessage message = ListUtils.first(chatMessages);
                        final Person sender = message.sender;
                        final CharSequence senderKey;
                        if (sender == null) {
                            senderKey = null;
                        } else {
                            senderKey = sender.key == null ? sender.name : sender.key;
                        }
                        groups = Collections.singletonList(new MessageGroup(senderKey, message));
                    } else {
                        groups = CollectionsKt.emptyList();
                    }
                } else {
                    // Consecutive messages with the same sender key (key, else name) share one
                    // group. For senders A, A, B, A this gives three groups: [A, A], [B], [A].
                    // TextUtils.equals treats two null keys as equal, so adjacent sender-less
                    // messages also merge.
                    final ArrayList<MessageGroup> grouped = new ArrayList<>(6);
                    groups = grouped;
                    MessageGroup group = null;
                    CharSequence lastKey = null;
                    for (final ChatMessage message : chatMessages) {
                        final Person sender = message.sender;
                        final CharSequence senderKey;
                        if (sender == null) {
                            senderKey = null;
                        } else if (sender.key == null) {
                            senderKey = sender.name;
                        } else {
                            senderKey = sender.key;
                        }

                        // group == null forces a new group for the first message even when its key
                        // is null and matches the initial lastKey.
                        if (group == null || !TextUtils.equals(senderKey, lastKey)) {
                            group = new MessageGroup(senderKey, message);
                            grouped.add(group);
                            lastKey = senderKey;
                        } else {
                            group.messages.add(message);
                        }
                    }
                }

                // A single group without a conversation title is rendered as one text block in
                // contentText rather than as message entries.
                if (groups.size() == 1 && !hasConversationTitle) {
                    final Appendable appendable;
                    final CharSequence text;
                    // A SpannableStringBuilder is required in debuggable builds because
                    // appendImage inserts ImageSpans; otherwise a plain StringBuilder is enough,
                    // since appendImage returns false before touching it.
                    if (LauncherApplication.debuggable) {
                        final SpannableStringBuilder builder = new SpannableStringBuilder();
                        appendable = builder;
                        text = builder;
                    } else {
                        final StringBuilder builder = new StringBuilder();
                        appendable = builder;
                        text = builder;
                    }

                    // single() is valid here because the branch requires exactly one group.
                    final MessageGroup group = ListUtils.single(groups);
                    final Drawable icon = AppConfig.ENABLE_AVATARS
                            ? group.createIcon(context, messagingColor) : null;

                    // An empty conversation title falls back to the group's sender name, then to
                    // the lazily read user's name.
                    if (conversationTitle == null || conversationTitle.length() == 0) {
                        Person sender = group.sender;
                        if (sender == null) {
                            sender = (Person) user.getValue();
                        }
                        conversationTitle = sender == null ? null : sender.name;
                    }

                    // lastIndex is used to place newlines between messages but not after the last.
                    // For 3 messages, lastIndex is 2, so '\n' follows indices 0 and 1 only.
                    final int lastIndex = CollectionsKt.getLastIndex(group.messages);
                    // Appendable declares IOException; the builders used here never throw it
                    try {
                        int index = 0;
                        for (final ChatMessage message : group.messages) {
                            // When no image is appended (non-debuggable build, no image, or a load
                            // failure), the message text is appended instead.
                            if (!appendImage(appendable, message, context)) {
                                appendable.append(message.text);
                            }
                            if (index != lastIndex) {
                                appendable.append('\n');
                            }
                            index++;
                        }
                    } catch (IOException e) {
                        throw new RuntimeException(e);
                    }

                    // The joined text becomes the subtitle, which is later used as contentText;
                    // the entries list stays empty.
                    messagingData = new MessagingData(icon, conversationTitle, text, CollectionsKt.emptyList());
                } else {
                    // Multi-group or titled conversations become one MessageEntry per group.
                    final ArrayList<MessageEntry> entries = new ArrayList<>();

                    // Only the last 6 groups are shown
                    int start = groups.size() - 6;
                    // Keeps only the tail. With 9 groups, start = 3 and indices 3 to 8 are shown;
                    // with 4 groups, start is clamped from -2 to 0.
                    if (start < 0) {
                        start = 0;
                    }

                    final int size = groups.size();
                    for (int index = start; index < size; index++) {
                        final MessageGroup group = groups.get(index);
                        Person sender = group.sender;
                        // A group without a sender borrows the conversation user, which may also
                        // be null.
                        if (sender == null) {
                            sender = (Person) user.getValue();
                        }

                        final int lastIndex = CollectionsKt.getLastIndex(group.messages);

                        final Drawable icon;
                        if (sender != null) {
                            final IconCompat senderIcon = sender.icon;
                            // The sender's own icon is preferred; if it is missing or fails to
                            // load, a generated avatar is drawn on the accent colour. That can
                            // still be null when the sender has no name.
                            Drawable loaded = senderIcon == null ? null : senderIcon.loadDrawable(context);
                            if (loaded == null) {
                                loaded = Companion.createAvatar(context, sender,
                                        notification.getAccentColor(), true);
                            }
                            icon = loaded;
                        } else {
                            icon = null;
                        }

                        final CharSequence senderName = sender == null ? null : sender.name;

                        boolean hasImages = false;
                        // Images are looked for only in debuggable builds, so in other builds
                        // hasImages stays false and the plain join below is used.
                        if (LauncherApplication.debuggable) {
                            for (final ChatMessage message : group.messages) {
                                if (message.hasImage()) {
                                    hasImages = true;
                                    break;
                                }
                            }
                        }

                        final CharSequence text;
                        // With images, each message becomes either an ImageSpan or text, separated
                        // by newlines exactly as in the single-group branch.
                        if (hasImages) {
                            final SpannableStringBuilder builder = new SpannableStringBuilder();
                            text = builder;
                            int position = 0;
                            for (final ChatMessage message : group.messages) {
                                if (!appendImage(builder, message, context)) {
                                    builder.append(message.text);
                                }
                                if (position != lastIndex) {
                                    builder.append('\n');
                                }
                                position++;
                            }
                        } else {
                            // Without images, message texts are joined by newlines, with each
                            // message mapped through MessageTextTransform.
                            text = ListUtils.joinToString(group.messages, "\n",
                                    null, null, 0, null, MessageTextTransform.INSTANCE, 30);
                        }

                        entries.add(new MessageEntry(icon, senderName, text));
                    }

                    final Drawable conversationIcon;
                    // Without a conversation title, the icon comes from the first group (in all
                    // groups, not just the shown tail) that has a sender; with a title, the
                    // notification's large icon is loaded instead.
                    if (!hasConversationTitle) {
                        MessageGroup withSender = null;
                        for (final MessageGroup group : groups) {
                            if (group.sender != null) {
                                withSender = group;
                                break;
                            }
                        }
                        conversationIcon = withSender != null
                                ? withSender.createIcon(context, messagingColor) : null;
                    } else {
                        final Icon systemIcon = notification.notification.getLargeIcon();
                        conversationIcon = systemIcon != null ? systemIcon.loadDrawable(context) : null;
                    }

                    // The subtitle is null here, so contentText becomes "" and the body lives in
                    // the entries.
                    messagingData = new MessagingData(conversationIcon, conversationTitle, null, entries);
                }
            }
        } else {
            messagingData = null;
        }

        // Non-messaging notifications get an empty message list.
        this.messages = messagingData == null ? CollectionsKt.emptyList() : messagingData.messages;

        // The comparison is true only when messaging data exists and its title is non-empty; a
        // null messagingData maps to null and never equals FALSE, so it falls to the other
        // branches.
        if (Intrinsics.areEqual(messagingData == null ? null : messagingData.title == null || messagingData.title.length() == 0, Boolean.FALSE)) {
            title = messagingData.title;
        } else if (title == null || title.length() == 0) {
            // Make use of compact title and additional data
            title = styleData.compactTitle;
        } else if (Intrinsics.areEqual(styleData.title, title)) {
            // Remove redundant title
            title = null;
        }

        // Prepare subtitle - Append context info if available and not display yet
        final CharSequence subtext = extras.getCharSequence(Notification.EXTRA_SUB_TEXT);
        // Combines title and subtext. An empty subtext keeps the title; an empty title uses the
        // subtext alone; both present are formatted with R.string.concatenation_dot.
        this.title = subtext == null || subtext.length() == 0 ? title : title == null || title.length() == 0 ? subtext : context.getString(R.string.concatenation_dot, title, subtext);

        // Prepare description

        final CharSequence contentText;
        // Messaging notifications never use the template-based text below.
        if (messagingData != null) {
            contentText = messagingData.subtitle != null ? messagingData.subtitle : "";
        } else {
            final SpannableStringBuilder string = new SpannableStringBuilder();
            contentText = string;

            boolean canStyle = false;

            // A car-extender unread conversation, on non-legacy builds with icons enabled,
            // produces a bold participant line followed by the messages.
            if (!AppConfig.IS_LEGACY && extras.containsKey("android.car.EXTENSIONS") && AppConfig.ENABLE_ICONS) {
                final Notification.CarExtender.UnreadConversation conversation = new Notification.CarExtender(
                        notification.notification
                ).getUnreadConversation();
                if (conversation != null) {
                    final String[] participants = conversation.getParticipants();
                    final String[] messages = conversation.getMessages();

                    // Both participants and messages must be non-empty, otherwise canStyle stays
                    // false and the template paths are tried.
                    if (!(participants == null || participants.length == 0) && !(messages == null || messages.length == 0)) {
                        final StringBuilder participantText = new StringBuilder();

                        int number = 0;
                        // Empty participant names are skipped, and ", " is added after each
                        // non-empty name that is not at the last position of the array.
                        for (final String participant : participants) {
                            if (!(participant == null || participant.length() == 0)) {
                                participantText.append(participant);
                                if (number < conversation.getParticipants().length - 1) {
                                    participantText.append(", ");
                                }
                            }

                            ++number;
                        }

                        if (participantText.length() > 0) {
                            string
                                    .append(participantText, new StyleSpan(Typeface.BOLD), 0)
                                    .append('\n');
                        }

                        number = 0;
                        // Empty messages are skipped; between non-final messages a half-height
                        // newline is appended, giving a smaller gap than a full blank line.
                        for (final String message : messages) {
                            if (!(message == null || message.length() == 0)) {
                                if (number < messages.length - 1) {
                                    string.append('\n');
                                }

                                string.append(message);
                                if (number < messages.length - 1) {
                                    string.append("\n", new RelativeSizeSpan(0.5f), 0);
                                }
                            }

                            ++number;
                        }

                        // Append summary
                        appendSummary(notification.extras, string);

                        // Marks the body as built so neither the template switch nor the
                        // plain-text fallback runs.
                        canStyle = true;
                    }
                }
            }

            if (!canStyle) {
                if (template != null) {
                    // The switch picks a branch by hash code, and every case then confirms with
                    // equals, so a hash match alone never selects a branch.
                    switch (template.hashCode()) {
                        case 680407814:
                            if (template.equals(Notification.BigPictureStyle.class.getName())) {
                                // Big-picture text prefers EXTRA_BIG_TEXT and falls back to
                                // EXTRA_TEXT, then appends the summary.
                                final CharSequence bigText = extras.getCharSequence(Notification.EXTRA_BIG_TEXT);
                                if (!TextUtils.isEmpty(bigText)) {
                                    string.append(bigText);
                                } else {
                                    final CharSequence text = extras.getCharSequence(Notification.EXTRA_TEXT);
                                    if (!TextUtils.isEmpty(text)) {
                                        string.append(text);
                                    }
                                }

                                // Append summary
                                appendSummary(extras, string);

                                // canStyle is set only when the class name matched, so a hash
                                // match with a different name still reaches the fallback.
                                canStyle = true;
                            }
                            break;
                        case 945454168:
                            if (template.equals(Notification.InboxStyle.class.getName())) {
                                // Inbox lines are joined with a newline followed by a half-height
                                // newline; empty lines are skipped entirely, along with their
                                // separator.
                                final CharSequence[] lines = extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES);
                                if (!(lines == null || lines.length == 0)) {
                                    int number = 0;
                                    for (final CharSequence line : lines) {
                                        if (!TextUtils.isEmpty(line)) {
                                            string.append(line);

                                            if (number < lines.length - 1) {
                                                string
                                                        .append('\n')
                                                        .append("\n", new RelativeSizeSpan(0.5f), 0);
                                            }
                                        }

                                        ++number;
                                    }
                                }

                                // Append summary
                                appendSummary(extras, string);

                                canStyle = true;
                            }
                            break;
                        case 2098068913:
                            if (template.equals(Notification.BigTextStyle.class.getName())) {
                                // Big-text style uses only EXTRA_BIG_TEXT; an empty value leaves
                                // just the summary, if any.
                                final CharSequence bigText = extras.getCharSequence(Notification.EXTRA_BIG_TEXT);
                                if (!TextUtils.isEmpty(bigText)) {
                                    string.append(bigText);
                                }

                                // Append summary
                                appendSummary(extras, string);

                                canStyle = true;
                            }
                            break;
                    }
                }
            }

            // Plain fallback for every other template, or when no branch matched: only EXTRA_TEXT
            // is used, without a summary.
            if (!canStyle) {
                final CharSequence bigText = extras.getCharSequence(Notification.EXTRA_TEXT);
                if (!TextUtils.isEmpty(bigText)) {
                    string.append(bigText);
                }
            }

            // Remove text appearance spans
            final TextAppearanceSpan[] spans = string.getSpans(0, string.length(), TextAppearanceSpan.class);
            // TextAppearanceSpans from the posting app are stripped so the text takes the tile's
            // own text appearance, such as size and colour; other spans, such as bold and relative
            // size, are kept.
            for (final TextAppearanceSpan span : spans) string.removeSpan(span);
        }

        this.contentText = contentText;

        // Set icons

        final Drawable messageIcon;
        // Large icon precedence: the messaging icon, then the system large icon when icons are
        // enabled, then the badge built below.
        messageIcon = messagingData == null ? null : messagingData.icon;

        final Drawable largeIcon;
        if (messageIcon != null) {
            largeIcon = messageIcon;
        } else if (AppConfig.ENABLE_ICONS) {
            final Icon systemIcon = systemNotification.getLargeIcon();

            largeIcon = systemIcon != null ? systemIcon.loadDrawable(context) : null;
        } else {
            largeIcon = null;
        }

        if (largeIcon != null) {
            this.largeIcon = largeIcon;
        } else {
            // Fall back to the small icon, or the bell, on an accent colored badge
            Icon smallIcon;
            Drawable iconDrawable;
            // The small icon is loaded only when icons are enabled; a missing or unloadable icon
            // falls back to the bell drawable.
            if (AppConfig.ENABLE_ICONS && (smallIcon = notification.notification.getSmallIcon()) != null) {
                iconDrawable = smallIcon.loadDrawable(context);
            } else {
                iconDrawable = null;
            }

            if (iconDrawable == null) {
                final Object lock = ResourceLock.LOCK;
                iconDrawable = context.getDrawable(R.drawable.ic_bell);
            }

            // mutate() keeps the tinting on this copy from affecting other users of the same
            // drawable.
            this.largeIcon = new CircleBadgeDrawable(
                    context,
                    DrawableUtils.wrapDrawable(iconDrawable.mutate()),
                    Color.WHITE,
                    notification.getAccentColor(),
                    0.5f,
                    1.0f
            );
        }

        final RoundedBitmapDrawable picture;
        // A picture is produced only for BigPictureStyle with a non-null bitmap under
        // EXTRA_PICTURE; it gets the default corner radius.
        if (Intrinsics.areEqual(template, Notification.BigPictureStyle.class.getName())) {
            if (extras.containsKey(Notification.EXTRA_PICTURE)) {
                final Bitmap bitmap = extras.getParcelable(Notification.EXTRA_PICTURE);
                if (bitmap != null) {
                    picture = new RoundedBitmapDrawableImpl(context.getResources(), bitmap);
                    picture.setCornerRadius(
                            context.getResources().getDimension(R.dimen.corner_radius_default)
                    );
                } else {
                    picture = null;
                }
            } else {
                picture = null;
            }
        } else {
            picture = null;
        }

        this.pictureDrawable = picture;

        // Other stuff
        final int color = ColorUtils.compositeColors(ColorUtils.setAlphaComponent(Color.WHITE, (int) ((0.92f) * 0xFFL)), accentColor);
        this.defaultChipBackgroundColor = ColorStateList.valueOf(color);

        // The app's status-bar icon, shown in the tile's header.
        final Icon statusIcon = systemNotification.getSmallIcon();
        // Loaded regardless of AppConfig.ENABLE_ICONS, unlike the large-icon fallback above.
        this.smallIcon = statusIcon != null ? statusIcon.loadDrawable(context) : null;
    }

    /**
     * Appends EXTRA_SUMMARY_TEXT on non-legacy builds. A newline plus a half-height newline goes
     * before it only when the text is non-empty, so a summary on its own starts with no gap.
     */
    public final void appendSummary(Bundle extras, SpannableStringBuilder string) {
        if (!AppConfig.IS_LEGACY) {
            final CharSequence summary = extras.getCharSequence(Notification.EXTRA_SUMMARY_TEXT);
            if (!(summary == null || summary.length() == 0)) {
                // Append separator
                if (string.length() > 0) {
                    string
                            .append('\n')
                            .append(
                                    "\n",
                                    new RelativeSizeSpan(0.5f),
                                    0
                            );
                }

                // Append summary
                string.append(summary);
            }
        }
    }

    /**
     * Appends a message's image as an ImageSpan and reports whether it did. In non-debuggable
     * builds it returns false at once, so callers append the text instead. In debuggable builds
     * the target must be a SpannableStringBuilder or an IllegalArgumentException is thrown. An
     * IOException or SecurityException during loading is logged and treated as no image.
     */
    public final boolean appendImage(final Object string, final ChatMessage message, final Context context) {
        if (!LauncherApplication.debuggable) {
            return false;
        }

        if (!(string instanceof SpannableStringBuilder)) {
            throw new IllegalArgumentException("Failed requirement.");
        }

        boolean appended = false;
        if (message.hasImage()) {
            final Uri dataUri = message.dataUri;
            Drawable imageDrawable = null;
            if (dataUri != null) {
                try {
                    imageDrawable = UriDrawables.loadDrawable(dataUri, context.getApplicationContext());
                } catch (IOException e) {
                    AndroidUtils.logException(e, null, 1);
                } catch (SecurityException e) {
                    AndroidUtils.logException(e, null, 1);
                }
            }

            if (imageDrawable != null) {
                // Height is 128 dp in pixels, and width keeps the bitmap's aspect ratio. At
                // density 2.0 with a 400x300 bitmap: height 256, width round(400 / 300 * 256) =
                // 341.
                final int IMAGE_HEIGHT = MathKt.roundToInt(AndroidUtils.getDisplayDensity(context) * 128);
                // The cast requires the loaded drawable to be a RoundedBitmapDrawable, whose
                // bitmap size gives the aspect ratio.
                final RoundedBitmapDrawable bitmapDrawable = (RoundedBitmapDrawable) imageDrawable;
                final int IMAGE_WIDTH = MathKt.roundToInt((float) bitmapDrawable.bitmapWidth / bitmapDrawable.bitmapHeight * IMAGE_HEIGHT);

                imageDrawable.setBounds(0, 0, IMAGE_WIDTH, IMAGE_HEIGHT);

                ((SpannableStringBuilder) string).append("image", new ImageSpan(imageDrawable, DynamicDrawableSpan.ALIGN_BASELINE), 0);
                appended = true;
            }
        }

        return appended;
    }

    public static final Companion Companion = new Companion(null);

    /**
     * Holds createAvatar, used for message senders whose own icon is missing.
     */
    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
        }

        /**
         * Builds an avatar from the sender's name, or returns null when the name is empty. The
         * colour is derived from the background and, when light is true, shifted in lightness by
         * an amount picked from the hash of the key (or the name), so different senders on the
         * same background get slightly different shades.
         */
        public final Drawable createAvatar(Context context, Person sender, int backgroundColor, boolean light) {
            final CharSequence sourceText = sender.name;

            if (sourceText == null || sourceText.length() == 0) {
                return null;
            }

            final CharSequence token = sender.key == null ? sourceText : sender.key;
            final int hash = token.hashCode();

            final int avatarColor;

            if (light) {
                // Adapt color
                double luminance;
                luminance = ColorUtils.luminance(backgroundColor);

                // Maps the hash to one of eight steps: |hash| % 8 / 4 - 0.5 lies in -0.5..1.25.
                // For a remainder of 3 this is 0.25.
                final float variance = Math.abs(hash) % 8 / 4.0f - 0.5f;
                // Very dark or very light backgrounds push the shift further. At luminance 0.5
                // both max terms are 0, so a variance of 0.25 gives delta = (int)(0.25 * 20) = 5.
                final int delta = (int) (
                        (variance +
                                (float) Math.max(0.1f - luminance, 0.0) -
                                (float) Math.max(0.1f - (1.0f - luminance), 0.0)
                        ) * 20.0f
                );

                final double lab[] = new double[3];
                ColorUtils.colorToLab(backgroundColor, lab);

                // Lightness L in Lab runs 0..100. At L >= 4 the colour is darkened by delta,
                // floored at 0; below that it is lightened, capped at 100.
                if (lab[0] >= 4) {
                    lab[0] = Math.max(0, lab[0] - delta);
                } else {
                    lab[0] = Math.min(100, lab[0] + delta);
                }

                avatarColor = ColorUtils.labToColor(lab[0], lab[1], lab[2]);
            } else {
                avatarColor = backgroundColor;
            }

            final int textColor;
            // Text colour is chosen by AvatarPalette against the avatar colour, starting from
            // white.
            textColor = AvatarPalette.Companion.pick(
                    Color.WHITE,
                    avatarColor,
                    true,
                    2.0d
            );

            final Drawable avatarDrawable;
            final Character firstChar = LetterUtils.firstLetter(sourceText);
            // A letter avatar is drawn only when the first character is a letter; digits, symbols
            // or no character fall back to the person icon.
            if (Intrinsics.areEqual(firstChar == null ? null : Character.isLetter(firstChar), Boolean.TRUE)) {
                avatarDrawable = new LetterAvatarDrawable(
                        /* context */context,
                        /* letter */firstChar,
                        textColor,
                        avatarColor,
                        null,
                        false,
                        48
                );
            } else {
                final Object lock = ResourceLock.LOCK;
                final Drawable iconDrawable = context.getDrawable(R.drawable.ic_person);
                avatarDrawable = new LetterDrawable(context, iconDrawable, textColor, avatarColor);
            }

            return avatarDrawable;
        }
    }

    /**
     * Intermediate messaging result. The subtitle is set only for a single-group conversation
     * without a title, and messages is empty in that case.
     */
    public static final class MessagingData {
        public final List<MessageEntry> messages;
        public final Drawable icon;
        public final CharSequence subtitle, title;

        public MessagingData(Drawable icon, CharSequence title, CharSequence subtitle, List<MessageEntry> messages) {
            this.icon = icon;
            this.title = title;
            this.subtitle = subtitle;
            this.messages = messages;
        }
    }

    /**
     * One displayed conversation group: the sender's icon and name, which may be null, and the
     * group's combined text.
     */
    public static final class MessageEntry {
        public final CharSequence text, sender;
        public final Drawable icon;

        public MessageEntry(
                Drawable icon,
                CharSequence sender,
                CharSequence text
        ) {
            this.icon = icon;
            this.sender = sender;
            this.text = text;
        }
    }
}
