package app.core

import android.content.SharedPreferences
import java.io.IOException

/**
 * Addresses on the app's backend. The base address is a setting, so the client can be pointed at
 * any server that answers the same requests (a local stand-in included); unset, it is the
 * backend's own address, and set empty there is no backend and requests fail with an IOException.
 */
object BackendUrls {
    const val KEY_BASE_URL = "dralalio.launcher.key.BACKEND_BASE_URL"
    const val DEFAULT_BASE_URL = "https://launcher.example/"

    @JvmStatic
    fun url(preferences: SharedPreferences, path: String): String {
        val base = preferences.getString(KEY_BASE_URL, DEFAULT_BASE_URL)
        if (base.isNullOrEmpty()) throw IOException("No backend address set")
        return base.trimEnd('/') + "/" + path.trimStart('/')
    }
}
