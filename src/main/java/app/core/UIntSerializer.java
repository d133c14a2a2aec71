/*
 * Serializes UInt values as an inline int under a descriptor named "kotlin.UInt", wrapping the
 * decoded int on the way in and unwrapping its data on the way out.
 */
package app.core;

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.encoding.Decoder;
import kotlinx.serialization.encoding.Encoder;

public final class UIntSerializer
        implements KSerializer {

    public static final UIntSerializer instance;

    public static final SerialDescriptor descriptor;

    @Override
    public Object deserialize(Decoder decoder) {
        return new UInt(decoder.decodeInline(descriptor).decodeInt());
    }

    @Override
    public SerialDescriptor getDescriptor() {
        return descriptor;
    }

    @Override
    public void serialize(Encoder encoder, Object value) {
        int data = ((UInt) value).data;

        Encoder composite = encoder.encodeInline(descriptor);

        // Nothing is written when encodeInline returns null.
        if (composite != null) {
            composite.encodeInt(data);
        }
    }

    static {
        instance = new UIntSerializer();
        // This one descriptor serves getDescriptor and both inline calls.
        descriptor = SerialDescriptors.createDescriptor("kotlin.UInt", UIntDescriptorFactory.instance);

    }
}
