package app.core

import android.content.SharedPreferences
import dralalio.launcher.backend.model.common.DailyWeatherDataPoint
import java.io.IOException
import java.util.concurrent.TimeUnit
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Fetches the daily forecast of a place from the weather server, whose address is a setting
 * (KEY_BASE_URL), as BackendUrls does for the backend: GET forecast/daily?lat=&lon= answers
 * {"daily": [...]}, the days in the form DailyWeatherDataPoint reads, temperatures in °C. Without
 * an address, when the server cannot be reached, and for any answer but a forecast, an IOException.
 */
class WeatherClient(private val preferences: SharedPreferences) {

    private val client = OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .build()

    /** Fetches on the calling thread. */
    @Throws(IOException::class)
    fun fetch(point: GeoPoint): List<DailyWeatherDataPoint> {
        val base = preferences.getString(KEY_BASE_URL, null)?.toHttpUrlOrNull()
            ?: throw IOException("No weather server address set")
        val url = base.newBuilder()
            .addPathSegments("forecast/daily")
            .addQueryParameter("lat", point.latitude.toString())
            .addQueryParameter("lon", point.longitude.toString())
            .build()
        client.newCall(Request.Builder().url(url).build()).execute().use { response ->
            if (!response.isSuccessful) throw IOException("Weather server answered ${response.code}")
            return try {
                val daily = json.parseToJsonElement(response.body!!.string()).jsonObject["daily"]
                    ?: throw IOException("Weather server sent no forecast")
                json.decodeFromJsonElement(ListSerializer(DailyWeatherDataPoint.Companion.serializer()), daily)
            } catch (e: IllegalArgumentException) {
                // Not JSON, or not in the form of a forecast (SerializationException included)
                throw IOException("Weather server sent no forecast", e)
            }
        }
    }

    companion object {
        const val KEY_BASE_URL = "dralalio.launcher.key.WEATHER_BASE_URL"
        private val json = Json { ignoreUnknownKeys = true }
    }
}
