/*
 * One forecast day, read from and written to a keyed structure through kotlinx.serialization. It
 * also answers questions about a given moment. Deserializing gathers each element into a local and
 * records which keys appeared in a bitmask. The constructor then rejects input missing a required
 * key, fills defaults for absent optional ones, and derives the millisecond timestamp. A
 * Fahrenheit copy of the temperatures is built lazily, only when temperatureAt is asked for
 * non-metric values. dayOf picks the day whose local calendar date matches a time.
 */
package dralalio.launcher.backend.model.common;

import app.core.GeocoderUtilsKt;
import app.core.Producer;

import java.util.Calendar;
import java.util.List;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.Serializable;
import kotlinx.serialization.UnknownFieldException;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.encoding.Decoder;
import kotlinx.serialization.encoding.CompositeDecoder;
import kotlinx.serialization.encoding.CompositeEncoder;
import kotlinx.serialization.encoding.Encoder;
import kotlinx.serialization.internal.ArrayListSerializer;
import kotlinx.serialization.internal.FloatSerializer;
import kotlinx.serialization.internal.GeneratedSerializer;
import kotlinx.serialization.internal.LongSerializer;
import kotlinx.serialization.internal.PluginExceptionsKt;
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor;
import kotlinx.serialization.internal.PluginHelperInterfacesKt;

@Serializable
public final class DailyWeatherDataPoint {

    /**
     * Holds serializer(); the null fills the marker parameter of the second constructor.
     */
    public static final Companion Companion = new Companion(null);

    /** Date and time, unix, UTC */
    public final long timestamp;

    /** Sunrise time, unix, UTC */
    public final long sunrise;

    /** Sunset time, unix, UTC */
    public final long sunset;

    /** Temperatures for the day */
    public final DailyTemperatures temperatures;

    /** Probability of precipitation */
    public final float precipitationProbability;

    /** Weather conditions */
    public final List<WeatherCondition> weather;

    /** Timestamp in milliseconds */
    public final long timestampMillis;

    /** Temperatures converted to Fahrenheit, computed on first access */
    public final Lazy fahrenheitTemperatures = LazyKt.lazy(new FahrenheitProducer());


    /**
     * Inner class, so it reads the enclosing day's temperatures when get() runs, not when the Lazy
     * is created. Each of the six readings passes through celsiusToFahrenheit.
     */
    private final class FahrenheitProducer extends Lambda implements Producer {

        FahrenheitProducer() {
            // Arity zero: the producer takes no arguments.
            super(0);
        }

        @Override
        public Object get() {
            return new DailyTemperatures(

                    GeocoderUtilsKt.celsiusToFahrenheit(temperatures.day),
                    GeocoderUtilsKt.celsiusToFahrenheit(temperatures.min),
                    GeocoderUtilsKt.celsiusToFahrenheit(temperatures.max),
                    GeocoderUtilsKt.celsiusToFahrenheit(temperatures.night),
                    GeocoderUtilsKt.celsiusToFahrenheit(temperatures.evening),
                    GeocoderUtilsKt.celsiusToFahrenheit(temperatures.morning)
            );
        }
    }

    /**
     * Built by the deserializer, where bit i of seen1 is set when element i of the descriptor was
     * present. For example, seen1 = 41 (bits 0, 3 and 5) passes the check and leaves sunrise and
     * sunset at 0, while seen1 = 6 lacks both required bits and throws.
     */
    public DailyWeatherDataPoint(int seen1, long timestamp, long sunrise, long sunset, DailyTemperatures temperatures, float precipitationProbability, List weather) {
        // "dt" (bit 0) and "temp" (bit 3) are required
        if (9 != (seen1 & 9)) {
            // This call always throws, so the throw null below is never reached; it only ends the
            // branch.
            PluginExceptionsKt.throwMissingFieldException(seen1, 9, $serializer.INSTANCE.getDescriptor());
            throw null;
        }
        this.timestamp = timestamp;
        // Zero stands for an absent sunrise; isDaytime relies on that.
        if ((seen1 & 2) == 0)
            this.sunrise = 0L; else this.sunrise = sunrise;
        if ((seen1 & 4) == 0)
            this.sunset = 0L; else this.sunset = sunset;
        this.temperatures = temperatures;
        if ((seen1 & 0x10) == 0)
            this.precipitationProbability = 0.0f; else this.precipitationProbability = precipitationProbability;
        if ((seen1 & 0x20) == 0)
            this.weather = EmptyList.INSTANCE; else this.weather = weather;
        // Derived, not serialized; for example, 86400 seconds becomes 86400000 ms.
        timestampMillis = timestamp * 1000;

    }

    /**
     * Compares only the six serialized fields; timestampMillis follows from timestamp, and the
     * lazy Fahrenheit copy is excluded.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof DailyWeatherDataPoint)) return false;
        DailyWeatherDataPoint other = (DailyWeatherDataPoint) o;
        if (timestamp != other.timestamp) return false;
        if (sunrise != other.sunrise) return false;
        if (sunset != other.sunset) return false;
        if (!Intrinsics.areEqual(temperatures, other.temperatures)) return false;
        // Float.compare treats NaN as equal to NaN and 0.0 as different from -0.0, unlike ==.
        if (Float.compare(precipitationProbability, other.precipitationProbability) != 0) return false;
        if (!Intrinsics.areEqual(weather, other.weather)) return false;
        return true;
    }

    /**
     * Returns the first condition in weather, or null when that list is empty, as it is whenever the
     * input had no weather key.
     */
    public final WeatherCondition currentWeather(){
        return CollectionsKt.firstOrNull(weather);
    }

    /**
     * Whether the time (in milliseconds) falls between the day's sunrise and sunset; a day sent
     * without them counts as daytime.
     */
    public final boolean isDaytime(long millis) {
        // A zero sunrise or sunset means that key was missing from the input.
        if (sunrise == 0L || sunset == 0L) {
            return true;
        }
        // Integer division truncates, and the sunset second is excluded. With sunrise 1000 and
        // sunset 2000, millis 1999999 gives 1999 (day), but 2000000 gives 2000 (night).
        long seconds = millis / 1000;
        return seconds >= sunrise && seconds < sunset;
    }

    /**
     * The temperature at the time: the day's by daylight, the night's before sunrise and after
     * sunset; in degrees Celsius when metric, else Fahrenheit.
     */
    public final float temperatureAt(long millis, boolean metric) {
        // getValue converts on the first call and reuses that result after it; the cast is needed
        // because the field is a raw Lazy.
        DailyTemperatures t = metric ? temperatures : (DailyTemperatures) fahrenheitTemperatures.getValue();
        return isDaytime(millis) ? t.day : t.night;
    }

    /** The day of the forecast that falls on the time's date, or null when none does. */
    public static DailyWeatherDataPoint dayOf(List<DailyWeatherDataPoint> days, long millis) {
        // Calendar.getInstance uses the device's default time zone, so which day matches depends
        // on local time, not UTC.
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(millis);
        Calendar date = Calendar.getInstance();
        // One Calendar is reused for every day; the first match wins, and an empty list yields
        // null.
        for (DailyWeatherDataPoint day : days) {
            date.setTimeInMillis(day.timestampMillis);
            // Comparing Julian day numbers matches calendar dates regardless of the time of day.
            if (GeocoderUtilsKt.toJulianDay(date) == GeocoderUtilsKt.toJulianDay(at)) {
                return day;
            }
        }
        return null;
    }



    @Override
    public int hashCode() {
        // Built from the same six fields as equals, each step multiplying by 31, so equal days
        // hash alike.
        int result = Long.hashCode(timestamp);
        result = result * 31 + Long.hashCode(sunrise);
        result = result * 31 + Long.hashCode(sunset);
        result = result * 31 + temperatures.hashCode();
        result = result * 31 + Float.hashCode(precipitationProbability);
        result = result * 31 + weather.hashCode();
        return result;
    }


    @Override
    public String toString() {
        // Like equals, leaves out timestampMillis and the Fahrenheit copy.
        return new StringBuilder("DailyWeatherDataPoint(timestamp=").append(timestamp)
                .append(", sunrise=").append(sunrise).append(", sunset=")
                .append(sunset).append(", temperatures=").append(temperatures)
                .append(", precipitationProbability=").append(precipitationProbability).append(", weather=")
                .append(weather).append(')').toString();
    }

    /**
     * Gives callers the serializer without naming the nested class.
     */
    public static final class Companion {

        public Companion() {}

        public Companion(DefaultConstructorMarker marker) {}

        public final KSerializer<DailyWeatherDataPoint> serializer() {
            return $serializer.INSTANCE;
        }
    }

    /**
     * Stateless singleton; every decode and encode goes through INSTANCE.
     */
    public static final class $serializer implements GeneratedSerializer<DailyWeatherDataPoint> {
        public static final $serializer INSTANCE = new $serializer();
        public static final SerialDescriptor descriptor;

        static {
            // The element order fixes the indices used by childSerializers, serialize, deserialize
            // and the constructor's bits. The second addElement argument marks a key as optional;
            // only dt and temp are required.
            PluginGeneratedSerialDescriptor serialDescriptor = new PluginGeneratedSerialDescriptor("dralalio.launcher.backend.model.common.DailyWeatherDataPoint", INSTANCE, 6);
            serialDescriptor.addElement("dt", false);
            serialDescriptor.addElement("sunrise", true);
            serialDescriptor.addElement("sunset", true);
            serialDescriptor.addElement("temp", false);
            serialDescriptor.addElement("pop", true);
            serialDescriptor.addElement("weather", true);
            descriptor = serialDescriptor;
        }

        private $serializer() {}

        @Override
        public KSerializer<?>[] childSerializers() {
            // Slots match descriptor indices; weather is read as a list of WeatherCondition.
            KSerializer[] serializers = new KSerializer[6];
            LongSerializer longSerializer = LongSerializer.INSTANCE;
            serializers[0] = longSerializer;
            serializers[1] = longSerializer;
            serializers[2] = longSerializer;
            serializers[3] = DailyTemperatures.$serializer.INSTANCE;
            serializers[4] = FloatSerializer.INSTANCE;
            serializers[5] = new ArrayListSerializer<>(WeatherCondition.$serializer.INSTANCE);
            return serializers;
        }

        @Override
        public SerialDescriptor getDescriptor() {
            return descriptor;
        }

        @Override
        public KSerializer<?>[] typeParametersSerializers() {
            return PluginHelperInterfacesKt.EMPTY_SERIALIZER_ARRAY;
        }

        @Override
        public void serialize(Encoder encoder, DailyWeatherDataPoint point) {
            SerialDescriptor descriptor = getDescriptor();
            // Elements must be written between beginStructure and endStructure.
            CompositeEncoder output = encoder.beginStructure(descriptor);
            output.encodeLongElement(descriptor, 0, point.timestamp);
            // Optional values equal to their default are skipped unless the format asks for
            // defaults. Reading them back then yields the same default through the constructor.
            if (output.shouldEncodeElementDefault(descriptor, 1) || point.sunrise != 0L)
                output.encodeLongElement(descriptor, 1, point.sunrise);
            if (output.shouldEncodeElementDefault(descriptor, 2) || point.sunset != 0L)
                output.encodeLongElement(descriptor, 2, point.sunset);
            output.encodeSerializableElement(descriptor, 3, DailyTemperatures.$serializer.INSTANCE, point.temperatures);
            // Compared as boxed Floats, so 0.0 counts as the default and is omitted.
            if (output.shouldEncodeElementDefault(descriptor, 4) || !Intrinsics.areEqual(Float.valueOf(point.precipitationProbability), Float.valueOf(0.0F)))
                output.encodeFloatElement(descriptor, 4, point.precipitationProbability);
            // List equality is by content, so any empty weather list is treated as the default and
            // not written.
            if (output.shouldEncodeElementDefault(descriptor, 5) || !Intrinsics.areEqual(point.weather, EmptyList.INSTANCE))
                output.encodeSerializableElement(descriptor, 5, new ArrayListSerializer<>(WeatherCondition.$serializer.INSTANCE), point.weather);
            output.endStructure(descriptor);
        }

        @Override
        public DailyWeatherDataPoint deserialize(Decoder decoder) {
            SerialDescriptor descriptor = getDescriptor();
            CompositeDecoder input = decoder.beginStructure(descriptor);
            Object temperatures;
            Object weather;
            int seen;
            float precipitationProbability;
            long sunrise;
            long timestamp;
            long sunset;

            // Formats that deliver every element in order take this path; seen = 63 sets all six
            // bits, so the constructor keeps every decoded value.
            if (input.decodeSequentially()) {
                timestamp = input.decodeLongElement(descriptor, 0);
                sunrise = input.decodeLongElement(descriptor, 1);
                sunset = input.decodeLongElement(descriptor, 2);
                temperatures = input.decodeSerializableElement(descriptor, 3, DailyTemperatures.$serializer.INSTANCE, null);
                precipitationProbability = input.decodeFloatElement(descriptor, 4);
                weather = input.decodeSerializableElement(descriptor, 5, new ArrayListSerializer<>(WeatherCondition.$serializer.INSTANCE), null);
                seen = 63;
            } else {
                // Placeholders only: any element not seen keeps these, and the constructor
                // substitutes its own defaults from the missing bits.
                precipitationProbability = 0.0F;
                sunset = 0L;
                timestamp = 0L;
                sunrise = 0L;
                boolean reading = true;
                temperatures = null;
                weather = null;
                seen = 0;
                while (reading) {
                    // Elements may arrive in any order; -1 marks the end of the structure.
                    int index = input.decodeElementIndex(descriptor);
                    switch (index) {
                        case -1:
                            reading = false;
                            continue;
                        case 0:
                            timestamp = input.decodeLongElement(descriptor, 0);
                            seen |= 1;
                            continue;
                        case 1:
                            sunrise = input.decodeLongElement(descriptor, 1);
                            seen |= 2;
                            continue;
                        case 2:
                            sunset = input.decodeLongElement(descriptor, 2);
                            seen |= 4;
                            continue;
                        case 3:
                            // The value decoded so far is passed as the previous value if temp
                            // appears again.
                            temperatures = input.decodeSerializableElement(descriptor, 3, DailyTemperatures.$serializer.INSTANCE, temperatures);
                            seen |= 8;
                            continue;
                        case 4:
                            precipitationProbability = input.decodeFloatElement(descriptor, 4);
                            seen |= 0x10;
                            continue;
                        case 5:
                            // As with temp, a repeated weather key receives the earlier list as
                            // its previous value.
                            weather = input.decodeSerializableElement(descriptor, 5, new ArrayListSerializer<>(WeatherCondition.$serializer.INSTANCE), weather);
                            seen |= 0x20;
                            continue;
                        // An index outside 0 to 5 aborts decoding with UnknownFieldException.
                        default:
                            throw new UnknownFieldException(index);
                    }
                }
            }
            // Closes the structure before the object is built; a missing required key is reported
            // only afterwards, by the constructor.
            input.endStructure(descriptor);
            // The casts assume the element serializers returned DailyTemperatures and a List;
            // absent values are still null here, and the constructor replaces a null weather with
            // an empty list.
            return new DailyWeatherDataPoint(seen, timestamp, sunrise, sunset, (DailyTemperatures) temperatures, precipitationProbability, (List) weather);
        }
    }
}
