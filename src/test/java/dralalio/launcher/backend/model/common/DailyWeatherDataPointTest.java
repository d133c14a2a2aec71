/*
 * Checks how a forecast day from the weather server decodes and how its values are read. The
 * server's dt is in seconds and becomes milliseconds, missing fields fall back to zero, and
 * Celsius values are also offered in Fahrenheit. temperatureAt picks the day or the night
 * temperature by comparing a millisecond time with sunrise and sunset. dayOf finds, in a list, the
 * day whose date matches a given time. A day without its temperatures fails to decode.
 */
package dralalio.launcher.backend.model.common;

import static org.junit.Assert.assertEquals;

import kotlinx.serialization.MissingFieldException;
import kotlinx.serialization.json.Json;
import org.junit.Test;

/** A day of the weather server's forecast as the app reads it for the weather on home. */
public class DailyWeatherDataPointTest {

    @Test
    public void readsServerDayWithDefaultsAndFahrenheit() {
        String json = "{\"dt\":1000,\"sunrise\":900,\"temp\":{\"day\":20,\"min\":10,\"max\":25,\"night\":12,\"eve\":18,\"morn\":11},"
                + "\"weather\":[{\"id\":500,\"main\":\"Rain\",\"description\":\"light rain\",\"icon\":\"10d\"}]}";
        DailyWeatherDataPoint day = Json.Default.decodeFromString(DailyWeatherDataPoint.Companion.serializer(), json);

        // dt 1000 s times 1000 gives 1 000 000 ms.
        assertEquals(1_000_000L, day.timestampMillis);
        // sunset and precipitation are absent from the JSON, so both read as zero.
        assertEquals(0L, day.sunset);
        assertEquals(0f, day.precipitationProbability, 0f);
        assertEquals("Rain", day.currentWeather().main);
        // 20 °C × 9/5 + 32 = 68 °F.
        assertEquals(68f, ((DailyTemperatures) day.fahrenheitTemperatures.getValue()).day, 0.01f);
        assertEquals(day, Json.Default.decodeFromString(DailyWeatherDataPoint.Companion.serializer(),
                Json.Default.encodeToString(DailyWeatherDataPoint.Companion.serializer(), day)));
    }

    /** The day's temperature by daylight, the night's before sunrise and after sunset, in °C or °F. */
    @Test
    public void temperatureFollowsSunriseAndSunsetInTheChosenUnits() {
        String json = "{\"dt\":1000,\"sunrise\":900,\"sunset\":2000,"
                + "\"temp\":{\"day\":20,\"min\":5,\"max\":25,\"night\":5,\"eve\":18,\"morn\":11}}";
        DailyWeatherDataPoint day = Json.Default.decodeFromString(DailyWeatherDataPoint.Companion.serializer(), json);

        // Sunrise is 900 s, which is 900 000 ms; the day temperature applies from that exact
        // millisecond, and true asks for Celsius.
        assertEquals(20f, day.temperatureAt(900_000L, true), 0f);
        // One millisecond before sunset at 2 000 000 ms it is still day: 20 °C gives 68 °F.
        assertEquals(68f, day.temperatureAt(1_999_999L, false), 0.01f);
        // One millisecond before sunrise counts as night, so the night value of 5 °C is returned.
        assertEquals(5f, day.temperatureAt(899_999L, true), 0f);
        // Sunset itself already counts as night: 5 °C × 9/5 + 32 = 41 °F.
        assertEquals(41f, day.temperatureAt(2_000_000L, false), 0.01f);
        // Without sunrise and sunset it is day all day
        String noSun = "{\"dt\":1000,\"temp\":{\"day\":20,\"min\":5,\"max\":25,\"night\":5,\"eve\":18,\"morn\":11}}";
        // Time 0 with neither bound set still returns the day value of 20.
        assertEquals(20f, Json.Default.decodeFromString(DailyWeatherDataPoint.Companion.serializer(), noSun).temperatureAt(0L, true), 0f);
    }

    /** The forecast's day for a time is the one on the same date, whatever its hour; none for another date. */
    @Test
    public void dayOfTheTimeIsTheOneOnItsDate() {
        java.util.Calendar noon = java.util.Calendar.getInstance();
        noon.set(2024, java.util.Calendar.MARCH, 10, 12, 0, 0);
        // Calendar.set leaves the current milliseconds in place; dividing by 1000 drops them and
        // gives the seconds that dt uses, and tomorrow is 86 400 s later.
        long today = noon.getTimeInMillis() / 1000, tomorrow = today + 86_400;
        java.util.List<DailyWeatherDataPoint> days = Json.Default.decodeFromString(
                kotlinx.serialization.builtins.BuiltinSerializersKt.ListSerializer(DailyWeatherDataPoint.Companion.serializer()),
                "[" + point(today) + "," + point(tomorrow) + "]");

        // The query is twelve hours minus a minute before today's noon, converted from seconds to
        // milliseconds for dayOf.
        assertEquals(days.get(0), DailyWeatherDataPoint.dayOf(days, (today - 12 * 3600 + 60) * 1000));
        assertEquals(days.get(1), DailyWeatherDataPoint.dayOf(days, (tomorrow + 11 * 3600) * 1000));
        // A time a full day after tomorrow matches no entry, so dayOf returns null.
        assertEquals(null, DailyWeatherDataPoint.dayOf(days, (tomorrow + 86_400) * 1000));
    }

    /**
     * Builds the smallest day the decoder accepts: dt plus temperatures, all set to 1, so the
     * list's days differ only by dt.
     */
    private static String point(long dt) {
        return "{\"dt\":" + dt + ",\"temp\":{\"day\":1,\"min\":1,\"max\":1,\"night\":1,\"eve\":1,\"morn\":1}}";
    }

    @Test(expected = MissingFieldException.class)
    public void dayWithoutTemperaturesIsRejected() {
        // Without the temp object decoding throws MissingFieldException instead of leaving the
        // temperatures unset.
        Json.Default.decodeFromString(DailyWeatherDataPoint.Companion.serializer(), "{\"dt\":1000,\"sunrise\":900}");
    }
}
