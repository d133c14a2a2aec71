/*
 * Holds the outcome of a takeout request: a URL or a TakeoutRequestError, each nullable and null
 * unless set, with value-based equals, hashCode and toString. Companion.serializer() returns the
 * one $serializer, whose descriptor marks both elements optional. Writing skips a null element
 * unless the format asks for defaults to be encoded. Reading records which elements appeared in a
 * bit mask, and the (int, String, TakeoutRequestError) constructor uses it to fill absent elements
 * with null.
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

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.UnknownFieldException;
import kotlinx.serialization.Serializable;
import kotlinx.serialization.builtins.BuiltinSerializersKt;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.encoding.Decoder;
import kotlinx.serialization.encoding.Encoder;
import kotlinx.serialization.internal.StringSerializer;

@Serializable
public final class TakeoutRequestReponse {
   public final String takeoutUrl;
   public final TakeoutRequestError error;

   public static final Companion Companion = new Companion(null);

   /**
    * Both fields are null, the same state produced by decoding an empty object.
    */
   public TakeoutRequestReponse() {
      this.takeoutUrl = null;
      this.error = null;
   }

   public boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof TakeoutRequestReponse)) {
         return false;
      } else {
         TakeoutRequestReponse reponse = (TakeoutRequestReponse)other;
         if (!Intrinsics.areEqual(this.takeoutUrl, reponse.takeoutUrl)) {
            return false;
         } else if (this.error != reponse.error) {
            return false;
         } else {
            return true;
         }
      }
   }

   public int hashCode() {
      // Null fields contribute 0. Example: url null and error MISSING_TOKEN gives 0 * 31 +
      // MISSING_TOKEN.hashCode().
      int result = this.takeoutUrl == null ? 0 : this.takeoutUrl.hashCode();
      return result * 31 + (this.error == null ? 0 : this.error.hashCode());
   }

   public String toString() {
      return new StringBuilder("TakeoutRequestReponse(takeoutUrl=").append(this.takeoutUrl).append(", error=").append(this.error).append(')').toString();
   }

   public static final class Companion {
      public Companion() {
      }

      public Companion(DefaultConstructorMarker marker) {
         this();
      }

      public final KSerializer<TakeoutRequestReponse> serializer() {
         return $serializer.INSTANCE;
      }
   }

   public static final class $serializer implements GeneratedSerializer<TakeoutRequestReponse> {
      public static final SerialDescriptor descriptor;
      public static final $serializer INSTANCE;

      public KSerializer<?>[] childSerializers() {
         // Both children are wrapped as nullable because either field may be null when written.
         return new KSerializer[]{BuiltinSerializersKt.getNullable(StringSerializer.INSTANCE), BuiltinSerializersKt.getNullable(TakeoutRequestError.$serializer.INSTANCE)};
      }

      public TakeoutRequestReponse deserialize(Decoder decoder) {
         boolean readMore = true;
         SerialDescriptor desc = this.getDescriptor();
         CompositeDecoder input = decoder.beginStructure(desc);
         Object takeoutUrl;
         Object error;
         int seen0;
         // In sequential mode both elements are read in order and marked seen at once (mask 3 =
         // bits 0 and 1).
         if (input.decodeSequentially()) {
            // decodeNullableSerializableElement handles the null marker itself, so the plain
            // StringSerializer is enough here.
            takeoutUrl = input.decodeNullableSerializableElement(desc, 0, StringSerializer.INSTANCE, null);
            error = input.decodeNullableSerializableElement(desc, 1, TakeoutRequestError.$serializer.INSTANCE, null);
            seen0 = 3;
         } else {
            takeoutUrl = null;
            error = null;

            // Each present element sets its bit, 1 for takeoutUrl and 2 for error. -1 ends the
            // loop, and any other index throws UnknownFieldException.
            for(seen0 = 0; readMore; ) {
               int index = input.decodeElementIndex(desc);
               switch (index) {
                  case -1:
                     readMore = false;
                     break;
                  case 0:
                     takeoutUrl = input.decodeNullableSerializableElement(desc, 0, StringSerializer.INSTANCE, takeoutUrl);
                     seen0 |= 1;
                     break;
                  case 1:
                     error = input.decodeNullableSerializableElement(desc, 1, TakeoutRequestError.$serializer.INSTANCE, error);
                     seen0 |= 2;
                     break;
                  default:
                     throw new UnknownFieldException(index);
               }
            }
         }

         input.endStructure(desc);
         return new TakeoutRequestReponse(seen0, (String)takeoutUrl, (TakeoutRequestError)error);
      }

      public SerialDescriptor getDescriptor() {
         return descriptor;
      }

      public void serialize(Encoder encoder, TakeoutRequestReponse value) {
         SerialDescriptor desc = this.getDescriptor();
         CompositeEncoder output = encoder.beginStructure(desc);
         // Example: a response with takeoutUrl set and error null writes only takeoutUrl. If the
         // format encodes defaults, error is also written, as null.
         if (output.shouldEncodeElementDefault(desc, 0) || value.takeoutUrl != null) {
            output.encodeNullableSerializableElement(desc, 0, StringSerializer.INSTANCE, value.takeoutUrl);
         }

         if (output.shouldEncodeElementDefault(desc, 1) || value.error != null) {
            output.encodeNullableSerializableElement(desc, 1, TakeoutRequestError.$serializer.INSTANCE, value.error);
         }

         output.endStructure(desc);
      }

      public KSerializer<?>[] typeParametersSerializers() {
         return PluginHelperInterfacesKt.EMPTY_SERIALIZER_ARRAY;
      }

      static {
         $serializer serializer = new $serializer();
         INSTANCE = serializer;
         // 2 is the element count. true on each addElement marks the element optional, which lets
         // it be absent on input and lets serialize leave null values out.
         PluginGeneratedSerialDescriptor desc = new PluginGeneratedSerialDescriptor("dralalio.launcher.backend.model.common.TakeoutRequestReponse", INSTANCE, 2);
         desc.addElement("takeoutUrl", true);
         desc.addElement("error", true);
         descriptor = desc;
      }
      private $serializer() {
      }
   }

   // seen1 is the bit mask of the properties present in the decoded input; absent ones default to null
   public TakeoutRequestReponse(int seen1, String takeoutUrl, TakeoutRequestError error) {
      // No element is required, so the required mask is 0 and seen1 & 0 is always 0, which means
      // this branch is never taken.
      if(0 != (seen1 & 0)) {
         PluginExceptionsKt.throwMissingFieldException(seen1, 0, $serializer.INSTANCE.getDescriptor());
         throw null;
      } else {
         // Example: input holding only error gives seen1 = 2, so takeoutUrl falls back to null and
         // error keeps the decoded value.
         if ((seen1 & 1) == 0) {
            this.takeoutUrl = null;
         } else {
            this.takeoutUrl = takeoutUrl;
         }

         if ((seen1 & 2) == 0) {
            this.error = null;
         } else {
            this.error = error;
         }

      }
   }
}
