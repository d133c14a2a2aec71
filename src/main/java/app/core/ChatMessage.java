package app.core;

import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;
import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * One message of a MessagingStyle notification, read from the bundles in EXTRA_MESSAGES: its
 * text, sender (null for the user's own messages) and attached data.
 */
public final class ChatMessage {
    public final CharSequence text;
    public final long time;
    public final Person sender;
    public final String dataMimeType;
    public final Uri dataUri;

    public ChatMessage(CharSequence text, long time, Person sender, String dataMimeType, Uri dataUri) {
        this.text = text;
        this.time = time;
        this.sender = sender;
        this.dataMimeType = dataMimeType;
        this.dataUri = dataUri;
    }

    /** True when the message carries an image. */
    public boolean hasImage() {
        return dataUri != null && dataMimeType != null && dataMimeType.startsWith("image/");
    }

    public static final Companion Companion = new Companion(null);

    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
        }

        /** The messages of the bundles that hold a text; others are skipped. */
        public final List<ChatMessage> fromParcelables(Parcelable[] parcelables) {
            ArrayList<ChatMessage> messages = new ArrayList<>(parcelables.length);
            for (Parcelable parcelable : parcelables) {
                if (!(parcelable instanceof Bundle)) {
                    continue;
                }
                Bundle bundle = (Bundle) parcelable;
                CharSequence text = bundle.getCharSequence("text");
                if (text == null) {
                    continue;
                }
                messages.add(new ChatMessage(text, bundle.getLong("time"), Person.fromMessageBundle(bundle),
                        bundle.getString("type"), bundle.getParcelable("uri")));
            }
            return messages;
        }
    }
}
