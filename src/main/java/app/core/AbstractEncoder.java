package app.core;

import kotlinx.serialization.SerializationStrategy;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.encoding.CompositeEncoder;
import kotlinx.serialization.encoding.Encoder;

/**
 * Base encoder that turns each element write into beginElement for the descriptor slot, then the
 * matching plain value encode.
 */
public abstract class AbstractEncoder implements Encoder, CompositeEncoder {

    /**
     * Runs before every element write; the element methods here ignore its boolean result.
     */
    public abstract boolean beginElement(SerialDescriptor descriptor, int index);

    @Override
    public abstract void encodeBoolean(boolean z);

    @Override
    public abstract void encodeByte(byte b);

    @Override
    public abstract void encodeDouble(double d);

    @Override
    public abstract void encodeFloat(float f);

    @Override
    public abstract void encodeInt(int i);

    @Override
    public abstract void encodeLong(long j);

    @Override
    public abstract <T> void encodeSerializableValue(
            SerializationStrategy<? super T> serializer,
            T t
    );

    @Override
    public abstract void encodeShort(short s);

    /**
     * Encode a string value.
     */
    @Override
    public abstract void encodeString(String str);

    @Override
    public final void encodeBooleanElement(SerialDescriptor serialDescriptor, int i, boolean z) {
        beginElement(serialDescriptor, i);
        encodeBoolean(z);
    }

    @Override
    public final void encodeByteElement(SerialDescriptor serialDescriptor, int i, byte b) {
        beginElement(serialDescriptor, i);
        encodeByte(b);
    }

    @Override
    public final void encodeCharElement(SerialDescriptor serialDescriptor, int i, char c) {
        // Chars are written as one-character strings, which assumes this encoder is also a
        // StreamingEncoder.
        beginElement(serialDescriptor, i);
        ((Encoder) this).encodeString(String.valueOf(c));
    }

    @Override
    public final void encodeDoubleElement(SerialDescriptor serialDescriptor, int i, double d) {
        beginElement(serialDescriptor, i);
        encodeDouble(d);
    }

    @Override
    public final void encodeFloatElement(SerialDescriptor serialDescriptor, int i, float f) {
        beginElement(serialDescriptor, i);
        encodeFloat(f);
    }

    @Override
    public final void encodeIntElement(SerialDescriptor serialDescriptor, int i, int i2) {
        beginElement(serialDescriptor, i);
        encodeInt(i2);
    }

    @Override
    public Encoder encodeInlineElement(SerialDescriptor descriptor, int index) {
        // Inline elements mark their slot like any other, then encode the element's inline value.
        beginElement(descriptor, index);
        return ((Encoder) this).encodeInline(descriptor.getElementDescriptor(index));
    }

    @Override
    public final void encodeLongElement(SerialDescriptor serialDescriptor, int i, long j) {
        beginElement(serialDescriptor, i);
        encodeLong(j);
    }

    @Override
    public final <T> void encodeNullableSerializableElement(
            SerialDescriptor serialDescriptor,
            int i,
            SerializationStrategy<? super T> serializer,
            T t
    ) {
        beginElement(serialDescriptor, i);
        // If the descriptor's flag is set, the value goes to the serializer even when null;
        // otherwise a null value becomes an explicit null.
        if (serializer.getDescriptor().h4N2fceOA3YXSnvQ()) {
            ((Encoder) this).encodeSerializableValue(serializer, t);
        } else if (t == null) {
            ((Encoder) this).encodeNull();
        } else {
            ((Encoder) this).encodeSerializableValue(serializer, t);
        }
    }

    @Override
    public final <T> void encodeSerializableElement(
            SerialDescriptor serialDescriptor,
            int i,
            SerializationStrategy<? super T> serializer,
            T t
    ) {
        beginElement(serialDescriptor, i);
        encodeSerializableValue(serializer, t);
    }

    @Override
    public final void encodeShortElement(SerialDescriptor serialDescriptor, int i, short s) {
        beginElement(serialDescriptor, i);
        encodeShort(s);
    }

    @Override
    public final void encodeStringElement(SerialDescriptor serialDescriptor, int i, String str) {
        beginElement(serialDescriptor, i);
        encodeString(str);
    }

    /**
     * A unit value writes nothing.
     */
    @Override
    public void encodeUnit() {

    }
}
