/*
 * Holds one weather condition and converts it to and from a structured format through the nested
 * serializer. Decoding records which of the four elements arrived in a bit mask. The mask-checking
 * constructor then requires the code and fills missing texts with empty strings. Encoding leaves
 * out empty texts unless the format asks for defaults. Equality, hashing and text are by value
 * over all four fields, and the companion hands out the single serializer instance.
 */
package dralalio.launcher.backend.model.common;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.serialization.encoding.CompositeDecoder;
import kotlinx.serialization.encoding.CompositeEncoder;
import kotlinx.serialization.internal.GeneratedSerializer;
import kotlinx.serialization.internal.IntSerializer;
import kotlinx.serialization.internal.PluginExceptionsKt;
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor;
import kotlinx.serialization.internal.PluginHelperInterfacesKt;
import kotlinx.serialization.internal.StringSerializer;

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.UnknownFieldException;
import kotlinx.serialization.Serializable;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.encoding.Decoder;
import kotlinx.serialization.encoding.Encoder;

/**
 * One weather condition of a daily data point ("weather" list): the condition code, its group,
 * a description and the icon name the weather server gives it.
 */
@Serializable
public final class WeatherCondition {
   /** Condition code */
   public final int id;
   /** Group of the condition (Rain, Snow, Clear, ...) */
   public final String main;
   /**
    * Text describing the condition; empty when the input had none.
    */
   public final String description;
   /** Icon name, e.g. "10d" */
   public final String icon;

   public static final Companion Companion = new Companion(null);

   public WeatherCondition(int id, String main, String description, String icon) {
      this.id = id;
      this.main = main;
      this.description = description;
      this.icon = icon;
   }

   // seen1 is the bit mask of the properties present in the decoded input; only "id" is required,
   // absent strings default to ""
   public WeatherCondition(int seen1, int id, String main, String description, String icon) {
      // Input holding only "main" gives seen1 2; 2 & 1 is 0, so decoding fails naming "id".
      if (1 != (seen1 & 1)) {
         PluginExceptionsKt.throwMissingFieldException(seen1, 1, $serializer.INSTANCE.getDescriptor());
         throw null;
      }
      this.id = id;
      // Bits 1, 2 and 3 mark main, description and icon; input {"id":5} gives seen1 1, so all
      // three become empty strings instead of the nulls the decoder passed.
      this.main = (seen1 & 2) == 0 ? "" : main;
      this.description = (seen1 & 4) == 0 ? "" : description;
      this.icon = (seen1 & 8) == 0 ? "" : icon;
   }

   public boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof WeatherCondition)) {
         return false;
      } else {
         WeatherCondition c = (WeatherCondition)other;
         // Intrinsics.areEqual compares the strings with equals and treats two nulls as equal.
         return this.id == c.id && Intrinsics.areEqual(this.main, c.main)
                 && Intrinsics.areEqual(this.description, c.description) && Intrinsics.areEqual(this.icon, c.icon);
      }
   }

   public int hashCode() {
      int result = Integer.hashCode(this.id);
      // Folds the code and the three strings with multiplier 31, consistent with equals.
      result = result * 31 + this.main.hashCode();
      result = result * 31 + this.description.hashCode();
      return result * 31 + this.icon.hashCode();
   }

   public String toString() {
      return new StringBuilder("WeatherCondition(id=").append(this.id).append(", main=").append(this.main)
              .append(", description=").append(this.description).append(", icon=").append(this.icon).append(')').toString();
   }

   public static final class Companion {
      public Companion() {
      }

      public Companion(DefaultConstructorMarker marker) {
         this();
      }

      public final KSerializer<WeatherCondition> serializer() {
         return $serializer.INSTANCE;
      }
   }

   public static final class $serializer implements GeneratedSerializer<WeatherCondition> {
      public static final SerialDescriptor descriptor;
      public static final $serializer INSTANCE;

      /**
       * Element 0 is an int and elements 1 to 3 are strings, matching the descriptor order.
       */
      public KSerializer<?>[] childSerializers() {
         StringSerializer str = StringSerializer.INSTANCE;
         return new KSerializer[]{IntSerializer.INSTANCE, str, str, str};
      }

      public WeatherCondition deserialize(Decoder decoder) {
         SerialDescriptor s = this.getDescriptor();
         CompositeDecoder input = decoder.beginStructure(s);
         int id = 0;
         String main = null;
         String description = null;
         String icon = null;
         int seen0 = 0;
         // In-order formats read all four elements at once and mark every bit seen (15).
         if (input.decodeSequentially()) {
            id = input.decodeIntElement(s, 0);
            main = input.decodeStringElement(s, 1);
            description = input.decodeStringElement(s, 2);
            icon = input.decodeStringElement(s, 3);
            seen0 = 15;
         } else {
            boolean reading = true;
            while (reading) {
               int index = input.decodeElementIndex(s);
               // Each element read sets its own bit; -1 ends the structure and any other index is
               // rejected. For example, reading id and icon gives seen0 1 | 8 = 9.
               switch (index) {
                  case -1:
                     reading = false;
                     break;
                  case 0:
                     id = input.decodeIntElement(s, 0);
                     seen0 |= 1;
                     break;
                  case 1:
                     main = input.decodeStringElement(s, 1);
                     seen0 |= 2;
                     break;
                  case 2:
                     description = input.decodeStringElement(s, 2);
                     seen0 |= 4;
                     break;
                  case 3:
                     icon = input.decodeStringElement(s, 3);
                     seen0 |= 8;
                     break;
                  default:
                     throw new UnknownFieldException(index);
               }
            }
         }

         input.endStructure(s);
         // Unread strings are still null here; the constructor turns them into "" using seen0.
         return new WeatherCondition(seen0, id, main, description, icon);
      }

      public SerialDescriptor getDescriptor() {
         return descriptor;
      }

      public void serialize(Encoder encoder, WeatherCondition value) {
         SerialDescriptor s = this.getDescriptor();
         CompositeEncoder output = encoder.beginStructure(s);
         // The code is always written, since it has no default.
         output.encodeIntElement(s, 0, value.id);
         // Empty strings are the defaults and are skipped unless the format asks for defaults.
         if (output.shouldEncodeElementDefault(s, 1) || !Intrinsics.areEqual(value.main, "")) {
            output.encodeStringElement(s, 1, value.main);
         }
         if (output.shouldEncodeElementDefault(s, 2) || !Intrinsics.areEqual(value.description, "")) {
            output.encodeStringElement(s, 2, value.description);
         }
         if (output.shouldEncodeElementDefault(s, 3) || !Intrinsics.areEqual(value.icon, "")) {
            output.encodeStringElement(s, 3, value.icon);
         }
         // A condition with main "Rain" and empty description and icon ends up holding just id and
         // main, unless the format encodes defaults.
         output.endStructure(s);
      }

      public KSerializer<?>[] typeParametersSerializers() {
         return PluginHelperInterfacesKt.EMPTY_SERIALIZER_ARRAY;
      }

      static {
         $serializer serializer = new $serializer();
         // INSTANCE is assigned before the descriptor is built, since the descriptor takes the
         // serializer.
         INSTANCE = serializer;
         // The serial name is the class's full name, with four elements indexed 0 to 3 in the
         // order added below.
         PluginGeneratedSerialDescriptor desc = new PluginGeneratedSerialDescriptor("dralalio.launcher.backend.model.common.WeatherCondition", INSTANCE, 4);
         desc.addElement("id", false);
         // The true flag marks main, description and icon optional, so a missing one is allowed
         // rather than reported; id at index 0 stays required.
         desc.addElement("main", true);
         desc.addElement("description", true);
         desc.addElement("icon", true);
         descriptor = desc;
      }
      private $serializer() {
      }
   }
}
