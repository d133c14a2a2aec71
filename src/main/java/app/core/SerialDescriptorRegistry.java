package app.core;

import java.util.Set;

import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlin.collections.SetsKt;

/**
 * A registry of the unsigned primitives' serial descriptors.
 */
public final class SerialDescriptorRegistry {
    /**
     * Holds exactly the four unsigned serializers' descriptors, built once when the class loads.
     */
    public static final Set<SerialDescriptor> descriptors;

    /**
     * @param serialDescriptor the serial descriptor to check.
     * @return whether [serialDescriptor] is an unsigned [SerialDescriptor].
     */
    public static final boolean isRegistered(SerialDescriptor serialDescriptor) {
        // Both checks must pass, so any descriptor outside the set returns false.
        return serialDescriptor.isInline() && descriptors.contains(serialDescriptor);
    }

    static {
        descriptors = SetsKt.setOf(UIntSerializer.descriptor, UByteSerializer.descriptor, UShortSerializer.descriptor, ULongSerializer.descriptor);
    }
}
