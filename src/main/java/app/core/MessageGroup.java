package app.core;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

/**
 * Consecutive messages of one sender, keyed by the sender's key or name.
 */
public final class MessageGroup {
    public final CharSequence senderKey;
    public final Person sender;
    public final List<ChatMessage> messages = new ArrayList<>();

    public MessageGroup(CharSequence senderKey, ChatMessage first) {
        this.senderKey = senderKey;
        this.sender = first.sender;
        messages.add(first);
    }

    /**
     * The sender's own icon, or else a generated avatar in a shade of color; null without a
     * sender.
     */
    public Drawable createIcon(Context context, int color) {
        if (sender == null) {
            return null;
        }
        Drawable icon = sender.icon == null ? null : sender.icon.loadDrawable(context);
        return icon != null ? icon : NotificationSnapshot.Companion.createAvatar(context, sender, color, true);
    }
}
