/*
 * Holds the six temperatures of one day and converts them to and from a structured format through
 * the nested serializer. Decoding reads six float elements in descriptor order, collects which
 * arrived in a bit mask and hands mask and values to the mask-checking constructor. Equality,
 * hashing and text are by value over all six fields. The companion hands out the single serializer
 * instance.
 */
package dralalio.launcher.backend.model.common;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlinx.serialization.encoding.CompositeDecoder;
import kotlinx.serialization.encoding.CompositeEncoder;
import kotlinx.serialization.internal.FloatSerializer;
import kotlinx.serialization.internal.GeneratedSerializer;
import kotlinx.serialization.internal.PluginExceptionsKt;
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor;
import kotlinx.serialization.internal.PluginHelperInterfacesKt;

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.UnknownFieldException;
import kotlinx.serialization.Serializable;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.encoding.Decoder;
import kotlinx.serialization.encoding.Encoder;

/**
 * The temperatures of one day as the weather server sends them ("temp" of a daily data point),
 * in degrees Celsius unless converted.
 */
@Serializable
public final class DailyTemperatures {
   /**
    * Field order matches descriptor element indices 0 to 5, which both deserialize and serialize
    * rely on.
    */
   public final float day;
   public final float min;
   public final float max;
   public final float night;
   public final float evening;
   public final float morning;

   public static final Companion Companion = new Companion(null);

   public DailyTemperatures(float day, float min, float max, float night, float evening, float morning) {
      this.day = day;
      this.min = min;
      this.max = max;
      this.night = night;
      this.evening = evening;
      this.morning = morning;
   }

   // seen1 is the bit mask of the properties present in the decoded input; all six are required
   public DailyTemperatures(int seen1, float day, float min, float max, float night, float evening, float morning) {
      // 63 has bits 0 to 5 set; input lacking "night" (index 3) leaves seen1 at 55, and since 55 &
      // 63 is not 63, decoding fails and names the missing fields.
      if (63 != (seen1 & 63)) {
         PluginExceptionsKt.throwMissingFieldException(seen1, 63, $serializer.INSTANCE.getDescriptor());
         // Never reached, since the call before throws MissingFieldException; it only marks the
         // branch as ending.
         throw null;
      }
      this.day = day;
      this.min = min;
      this.max = max;
      this.night = night;
      this.evening = evening;
      this.morning = morning;
   }

   public boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof DailyTemperatures)) {
         return false;
      } else {
         DailyTemperatures t = (DailyTemperatures)other;
         // Float.compare, not ==, makes NaN equal to NaN and 0.0 differ from -0.0, which matches
         // Float.hashCode, so equal objects hash equally.
         return Float.compare(this.day, t.day) == 0 && Float.compare(this.min, t.min) == 0
                 && Float.compare(this.max, t.max) == 0 && Float.compare(this.night, t.night) == 0
                 && Float.compare(this.evening, t.evening) == 0 && Float.compare(this.morning, t.morning) == 0;
      }
   }

   public int hashCode() {
      // Folds the six fields with multiplier 31 in declaration order.
      int result = Float.hashCode(this.day);
      result = result * 31 + Float.hashCode(this.min);
      result = result * 31 + Float.hashCode(this.max);
      result = result * 31 + Float.hashCode(this.night);
      result = result * 31 + Float.hashCode(this.evening);
      return result * 31 + Float.hashCode(this.morning);
   }

   public String toString() {
      return new StringBuilder("DailyTemperatures(day=").append(this.day).append(", min=").append(this.min)
              .append(", max=").append(this.max).append(", night=").append(this.night)
              .append(", evening=").append(this.evening).append(", morning=").append(this.morning).append(')').toString();
   }

   public static final class Companion {
      public Companion() {
      }

      public Companion(DefaultConstructorMarker marker) {
         this();
      }

      public final KSerializer<DailyTemperatures> serializer() {
         return $serializer.INSTANCE;
      }
   }

   public static final class $serializer implements GeneratedSerializer<DailyTemperatures> {
      public static final SerialDescriptor descriptor;
      public static final $serializer INSTANCE;

      public KSerializer<?>[] childSerializers() {
         // One float serializer per element, indexed like the descriptor.
         FloatSerializer f = FloatSerializer.INSTANCE;
         return new KSerializer[]{f, f, f, f, f, f};
      }

      public DailyTemperatures deserialize(Decoder decoder) {
         SerialDescriptor desc = this.getDescriptor();
         CompositeDecoder input = decoder.beginStructure(desc);
         float[] values = new float[6];
         int seen0 = 0;
         // A format that promises elements in order lets all six be read by index at once, and
         // every bit counts as seen.
         if (input.decodeSequentially()) {
            for (int i = 0; i < 6; i++) {
               values[i] = input.decodeFloatElement(desc, i);
            }
            seen0 = 63;
         } else {
            boolean reading = true;
            while (reading) {
               // Otherwise the format reports which element comes next: -1 ends the structure, a
               // repeated index overwrites the earlier value, and an index outside 0..5 is
               // rejected.
               int index = input.decodeElementIndex(desc);
               if (index == -1) {
                  reading = false;
               } else if (index >= 0 && index < 6) {
                  values[index] = input.decodeFloatElement(desc, index);
                  // For example, index 2 ("max") sets bit 4.
                  seen0 |= 1 << index;
               } else {
                  throw new UnknownFieldException(index);
               }
            }
         }

         input.endStructure(desc);
         // Values not read stay 0, but the constructor throws first unless all six bits are set.
         return new DailyTemperatures(seen0, values[0], values[1], values[2], values[3], values[4], values[5]);
      }

      public SerialDescriptor getDescriptor() {
         return descriptor;
      }

      public void serialize(Encoder encoder, DailyTemperatures value) {
         SerialDescriptor desc = this.getDescriptor();
         CompositeEncoder output = encoder.beginStructure(desc);
         // All six are written, since none is optional, in the same index order the decoder reads.
         output.encodeFloatElement(desc, 0, value.day);
         output.encodeFloatElement(desc, 1, value.min);
         output.encodeFloatElement(desc, 2, value.max);
         output.encodeFloatElement(desc, 3, value.night);
         output.encodeFloatElement(desc, 4, value.evening);
         output.encodeFloatElement(desc, 5, value.morning);
         output.endStructure(desc);
      }

      public KSerializer<?>[] typeParametersSerializers() {
         return PluginHelperInterfacesKt.EMPTY_SERIALIZER_ARRAY;
      }

      static {
         // INSTANCE is assigned before the descriptor is built, since the descriptor is given the
         // serializer.
         $serializer serializer = new $serializer();
         INSTANCE = serializer;
         // Element order is the constructor order and the seen bit order.
         PluginGeneratedSerialDescriptor desc = new PluginGeneratedSerialDescriptor("dralalio.launcher.backend.model.common.DailyTemperatures", INSTANCE, 6);
         desc.addElement("day", false);
         desc.addElement("min", false);
         desc.addElement("max", false);
         desc.addElement("night", false);
         // The serial names of evening and morning are "eve" and "morn", so input must use those
         // keys.
         desc.addElement("eve", false);
         desc.addElement("morn", false);
         descriptor = desc;
      }
      private $serializer() {
      }
   }
}
