/*
 * Lists the reasons a takeout request can be refused, and serializes them through a descriptor
 * holding the same six names in declaration order. Writing emits a constant's ordinal with
 * encodeEnum. Reading indexes values() with the decoded position, so the constants and the
 * descriptor entries must stay in the same order.
 */
package dralalio.launcher.backend.model.common;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlinx.serialization.internal.EnumDescriptor;
import kotlinx.serialization.internal.GeneratedSerializer;
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor;
import kotlinx.serialization.internal.PluginHelperInterfacesKt;

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.Serializable;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.encoding.Decoder;
import kotlinx.serialization.encoding.Encoder;

@Serializable
public enum TakeoutRequestError {
   MISSING_REPORT_ID,
   MISSING_TOKEN,
   INVALID_TOKEN_FORMAT,
   INVALID_TOKEN_VALUE,
   TOO_MUCH_CLOCK_DRIFT,
   NO_SUCH_REPORT;

   public static final Companion Companion;

   public static final class $serializer implements GeneratedSerializer<TakeoutRequestError> {
      public static final SerialDescriptor descriptor;
      public static final $serializer INSTANCE;

      public KSerializer<?>[] childSerializers() {
         return new KSerializer[0];
      }

      public TakeoutRequestError deserialize(Decoder decoder) {
         // Example: a format that stores names maps "NO_SUCH_REPORT" to descriptor index 5, and
         // values()[5] is NO_SUCH_REPORT.
         return TakeoutRequestError.values()[decoder.decodeEnum(this.getDescriptor())];
      }

      public SerialDescriptor getDescriptor() {
         return descriptor;
      }

      public void serialize(Encoder encoder, TakeoutRequestError value) {
         // The ordinal serves as the descriptor index. Formats that write names look the name up
         // in the descriptor by this index.
         encoder.encodeEnum(this.getDescriptor(), value.ordinal());
      }

      public KSerializer<?>[] typeParametersSerializers() {
         return PluginHelperInterfacesKt.EMPTY_SERIALIZER_ARRAY;
      }

      static {
         $serializer serializer = new $serializer();
         INSTANCE = serializer;
         // 6 is the element count and must equal the number of constants.
         PluginGeneratedSerialDescriptor desc = new EnumDescriptor("dralalio.launcher.backend.model.common.TakeoutRequestError", 6);
         desc.addElement("MISSING_REPORT_ID", false);
         desc.addElement("MISSING_TOKEN", false);
         desc.addElement("INVALID_TOKEN_FORMAT", false);
         desc.addElement("INVALID_TOKEN_VALUE", false);
         desc.addElement("TOO_MUCH_CLOCK_DRIFT", false);
         desc.addElement("NO_SUCH_REPORT", false);
         descriptor = desc;
      }
      private $serializer() {
      }
   }

   public static final class Companion {
      public Companion() {
      }

      public Companion(DefaultConstructorMarker marker) {
         this();
      }

      public final KSerializer<TakeoutRequestError> serializer() {
         return $serializer.INSTANCE;
      }
   }

   static {
      // Set in the static initializer so Companion.serializer() is available as soon as the enum
      // class loads.
      Companion = new TakeoutRequestError.Companion(null);
   }
}
