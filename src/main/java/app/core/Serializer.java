/*
 * Decodes a T from a Decoder and exposes its SerialDescriptor.
 */
package app.core;

import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.encoding.Decoder;

public interface Serializer<T> {
    T deserialize(Decoder decoder);

    SerialDescriptor getDescriptor();
}
