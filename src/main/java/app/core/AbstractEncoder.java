/*
 * Adapts kotlinx.serialization's Encoder and CompositeEncoder into one base class, where a
 * subclass supplies only beginElement and the single-value writers. Each encodeXxxElement method
 * first calls beginElement with the descriptor and index to mark the element's slot. It then
 * passes the value to the matching single-value method, so a slot is always announced before its
 * value is written. Every element method declared here except encodeInlineElement is final, so
 * per-element behaviour can change only through beginElement and the writers.
 */
package app.core;

import kotlinx.serialization.SerializationStrategy;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.encoding.CompositeEncoder;
import kotlinx.serialization.encoding.Encoder;

public abstract class AbstractEncoder implements Encoder, CompositeEncoder {

    /**
     * Called at the start of every element method here, before the value is written; none of them
     * reads its boolean result.
     */
    public abstract boolean beginElement(SerialDescriptor descriptor, int index);

    @Override
    public abstract void encodeBoolean(boolean value);

    @Override
    public abstract void encodeByte(byte value);

    @Override
    public abstract void encodeDouble(double value);

    @Override
    public abstract void encodeFloat(float value);

    @Override
    public abstract void encodeInt(int value);

    @Override
    public abstract void encodeLong(long value);

    @Override
    public abstract <T> void encodeSerializableValue(
            SerializationStrategy<? super T> serializer,
            T value
    );

    @Override
    public abstract void encodeShort(short value);

    /**
     * Encode a string value.
     */
    @Override
    public abstract void encodeString(String value);

    @Override
    public final void encodeBooleanElement(SerialDescriptor serialDescriptor, int index, boolean value) {
        beginElement(serialDescriptor, index);
        encodeBoolean(value);
    }

    @Override
    public final void encodeByteElement(SerialDescriptor serialDescriptor, int index, byte value) {
        beginElement(serialDescriptor, index);
        encodeByte(value);
    }

    @Override
    public final void encodeCharElement(SerialDescriptor serialDescriptor, int index, char value) {
        // A char has no writer of its own here, so it is written as a one-character string; for
        // example, 'x' becomes "x".
        beginElement(serialDescriptor, index);
        ((Encoder) this).encodeString(String.valueOf(value));
    }

    @Override
    public final void encodeDoubleElement(SerialDescriptor serialDescriptor, int index, double value) {
        beginElement(serialDescriptor, index);
        encodeDouble(value);
    }

    @Override
    public final void encodeFloatElement(SerialDescriptor serialDescriptor, int index, float value) {
        beginElement(serialDescriptor, index);
        encodeFloat(value);
    }

    @Override
    public final void encodeIntElement(SerialDescriptor serialDescriptor, int index, int value) {
        beginElement(serialDescriptor, index);
        encodeInt(value);
    }

    @Override
    public Encoder encodeInlineElement(SerialDescriptor descriptor, int index) {
        // Inline elements mark their slot like any other, then encode the element's inline value.
        beginElement(descriptor, index);
        return ((Encoder) this).encodeInline(descriptor.getElementDescriptor(index));
    }

    @Override
    public final void encodeLongElement(SerialDescriptor serialDescriptor, int index, long value) {
        beginElement(serialDescriptor, index);
        encodeLong(value);
    }

    @Override
    public final <T> void encodeNullableSerializableElement(
            SerialDescriptor serialDescriptor,
            int index,
            SerializationStrategy<? super T> serializer,
            T value
    ) {
        beginElement(serialDescriptor, index);
        // A nullable descriptor means the serializer writes null itself, so the value goes
        // straight to it. Otherwise a null value is written with encodeNull and a non-null one
        // through the serializer.
        if (serializer.getDescriptor().isNullable()) {
            ((Encoder) this).encodeSerializableValue(serializer, value);
        } else if (value == null) {
            ((Encoder) this).encodeNull();
        } else {
            ((Encoder) this).encodeSerializableValue(serializer, value);
        }
    }

    @Override
    public final <T> void encodeSerializableElement(
            SerialDescriptor serialDescriptor,
            int index,
            SerializationStrategy<? super T> serializer,
            T value
    ) {
        beginElement(serialDescriptor, index);
        encodeSerializableValue(serializer, value);
    }

    @Override
    public final void encodeShortElement(SerialDescriptor serialDescriptor, int index, short value) {
        beginElement(serialDescriptor, index);
        encodeShort(value);
    }

    @Override
    public final void encodeStringElement(SerialDescriptor serialDescriptor, int index, String value) {
        beginElement(serialDescriptor, index);
        encodeString(value);
    }

    @Override
    public void encodeUnit() {

    }
}
