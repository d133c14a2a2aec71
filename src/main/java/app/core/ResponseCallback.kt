package app.core

import java.io.IOException
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

/**
 * Turns a backend answer into its value: the body of a successful answer is parsed, any other
 * answer fails with an IOException naming the status.
 */
class ResponseCallback<T>(private val parser: JsonResponseParser<T>) {
    fun onResponse(response: Response): T {
        response.use {
            if (!it.isSuccessful) throw IOException("Backend answered ${it.code}")
            return parser.parse(it.body?.string() ?: throw IOException("Empty backend answer"))
        }
    }
}

private val backendClient = OkHttpClient()

/** Sends the request on the calling thread and returns the parsed answer. */
fun <T> DataRepository.execute(request: Request, callback: ResponseCallback<T>): T =
    callback.onResponse(backendClient.newCall(request).execute())
