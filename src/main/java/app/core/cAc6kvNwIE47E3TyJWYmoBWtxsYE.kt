package app.core

/**
 * The installation-token client: xF7I0Ro72zCrTIrP asks the installation service for this
 * installation's token (refreshed when forced); listeners added with Pi6reIvmUz8mFtbGY get it once
 * it arrives. The installation service is outside code with no stand-in here, so a request
 * stays without a token and its listeners are not called.
 */
class cAc6kvNwIE47E3TyJWYmoBWtxsYE private constructor() {

    fun xF7I0Ro72zCrTIrP(forceRefresh: Boolean): TokenRequest = TokenRequest()

    /** One token request; the installation service would hand its token to the listeners. */
    class TokenRequest {
        fun Pi6reIvmUz8mFtbGY(listener: (String) -> Unit): TokenRequest = this
    }

    companion object {
        private val instance = cAc6kvNwIE47E3TyJWYmoBWtxsYE()

        @JvmStatic
        fun xTUKkCnuUdkk4aJj6K(): cAc6kvNwIE47E3TyJWYmoBWtxsYE = instance
    }
}
