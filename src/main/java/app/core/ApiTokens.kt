package app.core

import android.util.Base64
import java.security.MessageDigest

/**
 * Stand-in for the backend's request token scheme (outside code, see README): the token is
 * the Base64 SHA-256 of the payload, which the local backend stand-in checks the same way.
 * Used by UsageSurveyManager for the takeout request header.
 */
object ApiTokens {

    class ApiToken(private val value: String) {
        fun token(): String = value
    }

    @JvmStatic
    fun create(payload: ByteArray): ApiToken {
        val digest = MessageDigest.getInstance("SHA-256").digest(payload)
        return ApiToken(Base64.encodeToString(digest, Base64.NO_WRAP))
    }
}
