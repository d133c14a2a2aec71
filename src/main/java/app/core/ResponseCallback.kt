package app.core

import dralalio.launcher.util.ServerConnectionException
import java.io.IOException
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

/**
 * Turns a backend answer into its value: the body of a successful answer is parsed, any other
 * answer fails with a ServerConnectionException (HttpException) holding the status.
 */
class ResponseCallback<T>(private val parser: JsonResponseParser<T>) {
    fun onResponse(response: Response): T {
        response.use {
            if (!it.isSuccessful) throw ServerConnectionException("Backend answered ${it.code}", it.code)
            return parser.parse(it.body?.string() ?: throw ServerConnectionException("Empty backend answer"))
        }
    }
}

private val backendClient = OkHttpClient()

/** Sends the request on the calling thread and returns the parsed answer; no answer is a connection error. */
fun <T> DataRepository.execute(request: Request, callback: ResponseCallback<T>): T {
    val response = try {
        backendClient.newCall(request).execute()
    } catch (e: IOException) {
        throw ServerConnectionException("Backend not reachable", e)
    }
    return callback.onResponse(response)
}
