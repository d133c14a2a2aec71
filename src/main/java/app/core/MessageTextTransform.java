package app.core;

import kotlin.jvm.functions.Function1;

/** A message's text, for joining a group's messages into one string. */
public final class MessageTextTransform implements Function1<ChatMessage, CharSequence> {
    public static final MessageTextTransform INSTANCE = new MessageTextTransform();

    @Override
    public CharSequence invoke(ChatMessage message) {
        return message.text;
    }
}
