package app.core

/**
 * The installation-token client: getToken asks the installation service for this
 * installation's token (refreshed when forced); listeners added with addOnSuccessListener get it
 * once it arrives. The installation service is outside code with no stand-in here, so a request
 * stays without a token and its listeners are not called.
 */
class InstallationTokenClient private constructor() {

    fun getToken(forceRefresh: Boolean): TokenRequest = TokenRequest()

    /** One token request; the installation service would hand its token to the listeners. */
    class TokenRequest {
        fun addOnSuccessListener(listener: (String) -> Unit): TokenRequest = this
    }

    companion object {
        private val instance = InstallationTokenClient()

        @JvmStatic
        fun getInstance(): InstallationTokenClient = instance
    }
}
