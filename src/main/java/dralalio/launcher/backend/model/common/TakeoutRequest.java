/*
 * Carries one required UUID, reportId, and converts it to and from any kotlinx.serialization
 * format. Companion.serializer() returns the single $serializer instance. Its static block builds
 * a descriptor with one non-optional element named reportId, under the class's fully qualified
 * name. Writing always emits that element through UuidSerializer. Reading collects the element,
 * records what was seen in a bit mask, and hands both to the (int, UUID) constructor, which
 * rejects input lacking reportId.
 */
package dralalio.launcher.backend.model.common;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.serialization.encoding.CompositeDecoder;
import kotlinx.serialization.encoding.CompositeEncoder;
import kotlinx.serialization.internal.GeneratedSerializer;
import kotlinx.serialization.internal.PluginExceptionsKt;
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor;
import kotlinx.serialization.internal.PluginHelperInterfacesKt;
import app.core.UuidSerializer;

import java.util.UUID;

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.UnknownFieldException;
import kotlinx.serialization.Serializable;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.encoding.Decoder;
import kotlinx.serialization.encoding.Encoder;

@Serializable
public final class TakeoutRequest {
   public final UUID reportId;

   public static final Companion Companion = new Companion(null);

   public boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof TakeoutRequest)) {
         return false;
      } else {
         TakeoutRequest request = (TakeoutRequest)other;
         // Intrinsics.areEqual treats two nulls as equal and otherwise uses UUID.equals, so two
         // requests are equal exactly when their report ids are.
         if (!Intrinsics.areEqual(this.reportId, request.reportId)) {
            return false;
         } else {
            return true;
         }
      }
   }

   public int hashCode() {
      // Dereferences reportId, so reportId must be non-null here, while equals accepts null
      // through Intrinsics.areEqual.
      return this.reportId.hashCode();
   }

   public String toString() {
      return new StringBuilder("TakeoutRequest(reportId=").append(this.reportId).append(')').toString();
   }

   public static final class Companion {
      public Companion() {
      }

      public Companion(DefaultConstructorMarker marker) {
         this();
      }

      public final KSerializer<TakeoutRequest> serializer() {
         return $serializer.INSTANCE;
      }
   }

   public static final class $serializer implements GeneratedSerializer<TakeoutRequest> {
      public static final SerialDescriptor descriptor;
      public static final $serializer INSTANCE;

      public KSerializer<?>[] childSerializers() {
         return new KSerializer[]{UuidSerializer.INSTANCE};
      }

      public TakeoutRequest deserialize(Decoder decoder) {
         boolean readMore = true;
         SerialDescriptor desc = this.getDescriptor();
         CompositeDecoder input = decoder.beginStructure(desc);
         Object reportId;
         int seen0;
         // A format may promise to return elements in descriptor order. Then the single element is
         // read directly and marked seen (mask 1) without asking for indices.
         if (input.decodeSequentially()) {
            reportId = input.decodeSerializableElement(desc, 0, UuidSerializer.INSTANCE, null);
            seen0 = 1;
         } else {
            reportId = null;

            // Otherwise the format names the next element. The loop ends when it returns -1, and
            // any index other than 0 is rejected with UnknownFieldException.
            for(seen0 = 0; readMore; ) {
               int index = input.decodeElementIndex(desc);
               switch (index) {
                  case -1:
                     readMore = false;
                     break;
                  case 0:
                     // The value read so far is passed as the previous value, so a repeated
                     // reportId key is decoded again with the earlier value available to the
                     // serializer.
                     reportId = input.decodeSerializableElement(desc, 0, UuidSerializer.INSTANCE, reportId);
                     seen0 |= 1;
                     break;
                  default:
                     throw new UnknownFieldException(index);
               }
            }
         }

         input.endStructure(desc);
         // Example: input without reportId leaves seen0 at 0, so the constructor's check fails
         // with a missing-field exception.
         return new TakeoutRequest(seen0, (UUID)reportId);
      }

      public SerialDescriptor getDescriptor() {
         return descriptor;
      }

      public void serialize(Encoder encoder, TakeoutRequest value) {
         SerialDescriptor desc = this.getDescriptor();
         CompositeEncoder output = encoder.beginStructure(desc);
         output.encodeSerializableElement(desc, 0, UuidSerializer.INSTANCE, value.reportId);
         output.endStructure(desc);
      }

      public KSerializer<?>[] typeParametersSerializers() {
         return PluginHelperInterfacesKt.EMPTY_SERIALIZER_ARRAY;
      }

      static {
         $serializer serializer = new $serializer();
         INSTANCE = serializer;
         PluginGeneratedSerialDescriptor desc = new PluginGeneratedSerialDescriptor("dralalio.launcher.backend.model.common.TakeoutRequest", INSTANCE, 1);
         // false marks reportId as required, which is why the constructor demands bit 0 of the
         // mask.
         desc.addElement("reportId", false);
         descriptor = desc;
      }
      private $serializer() {
      }
   }

   // seen1 is the bit mask of the properties present in the decoded input
   public TakeoutRequest(int seen1, UUID reportId) {
      // Bit 0 stands for reportId, the only element. The helper compares seen1 with the required
      // mask 1 and reports the absent elements by their descriptor names.
      if(1 != (1 & seen1)) {
         PluginExceptionsKt.throwMissingFieldException(seen1, 1, $serializer.INSTANCE.getDescriptor());
         throw null;
      } else {
         this.reportId = reportId;
      }
   }
}
