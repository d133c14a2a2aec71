package app.core

import android.content.SharedPreferences
import dralalio.launcher.util.ServerConnectionException
import java.io.IOException
import java.util.concurrent.TimeUnit
import kotlinx.serialization.KSerializer
import kotlinx.serialization.json.Json
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okio.Buffer
import okio.GzipSink
import okio.buffer

/**
 * Sends JSON requests to the app's backend, whose base address is a setting (BackendUrls). Any
 * failure to reach the backend, and any answer other than a success, is a
 * ServerConnectionException.
 */
class ApiClient(private val preferences: SharedPreferences) {

    private val client = OkHttpClient.Builder()
        .connectTimeout(30, TimeUnit.SECONDS)
        .readTimeout(60, TimeUnit.SECONDS)
        .build()

    /**
     * A POST of the payload as JSON to api/<path>. A signed request carries the API token of the
     * body in its header.
     */
    fun <T> createRequest(serializer: KSerializer<T>, payload: T, path: String, signed: Boolean): Request {
        val body = json.encodeToString(serializer, payload)
        val url = try {
            BackendUrls.url(preferences, "api/$path")
        } catch (e: IOException) {
            throw ServerConnectionException("No backend address", e)
        }
        val builder = Request.Builder().url(url)
            .post(body.toRequestBody(JSON))
        if (signed) {
            builder.header(TOKEN_HEADER, ApiTokens.create(body.toByteArray(Charsets.UTF_8)).token())
        }
        return builder.build()
    }

    /** Sends the request on the calling thread. */
    fun upload(request: Request, mode: UploadMode) {
        val toSend = if (mode == UploadMode.GZIP) gzip(request) else request
        try {
            client.newCall(toSend).execute().use {
                if (!it.isSuccessful) throw ServerConnectionException("Backend answered ${it.code}")
            }
        } catch (e: ServerConnectionException) {
            throw e
        } catch (e: IOException) {
            throw ServerConnectionException("Backend not reachable", e)
        }
    }

    private fun gzip(request: Request): Request {
        val body = request.body ?: return request
        val buffer = Buffer()
        GzipSink(buffer).buffer().use { body.writeTo(it) }
        return request.newBuilder()
            .header("Content-Encoding", "gzip")
            .post(buffer.readByteArray().toRequestBody(body.contentType()))
            .build()
    }

    companion object {
        // The header the takeout request signs with (UsageSurveyManager.requestTakeout).
        const val TOKEN_HEADER = "X-NIAGARA-APITOKEN"
        private val JSON = "application/json; charset=utf-8".toMediaType()
        private val json = Json { encodeDefaults = true }
    }
}
