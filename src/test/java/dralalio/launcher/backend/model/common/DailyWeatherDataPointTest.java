package dralalio.launcher.backend.model.common;

import static org.junit.Assert.assertEquals;

import kotlinx.serialization.MissingFieldException;
import kotlinx.serialization.json.Json;
import org.junit.Test;

/** A day of the weather server's forecast as the app reads it (job 18, weather on home). */
public class DailyWeatherDataPointTest {

    @Test
    public void readsServerDayWithDefaultsAndFahrenheit() {
        String json = "{\"dt\":1000,\"sunrise\":900,\"temp\":{\"day\":20,\"min\":10,\"max\":25,\"night\":12,\"eve\":18,\"morn\":11},"
                + "\"weather\":[{\"id\":500,\"main\":\"Rain\",\"description\":\"light rain\",\"icon\":\"10d\"}]}";
        DailyWeatherDataPoint day = Json.Default.decodeFromString(DailyWeatherDataPoint.Companion.serializer(), json);

        assertEquals(1_000_000L, day.timestampMillis);
        assertEquals(0L, day.sunset);
        assertEquals(0f, day.precipitationProbability, 0f);
        assertEquals("Rain", day.currentWeather().main);
        assertEquals(68f, ((DailyTemperatures) day.fahrenheitTemperatures.getValue()).day, 0.01f);
        assertEquals(day, Json.Default.decodeFromString(DailyWeatherDataPoint.Companion.serializer(),
                Json.Default.encodeToString(DailyWeatherDataPoint.Companion.serializer(), day)));
    }

    @Test(expected = MissingFieldException.class)
    public void dayWithoutTemperaturesIsRejected() {
        Json.Default.decodeFromString(DailyWeatherDataPoint.Companion.serializer(), "{\"dt\":1000,\"sunrise\":900}");
    }
}
