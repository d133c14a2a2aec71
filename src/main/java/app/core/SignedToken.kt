package app.core

import com.auth0.android.jwt.JWT

/**
 * A purchase token: a JWT issued by the backend. Parsing throws DecodeException for text that is
 * not a JWT; the signature is checked separately (GeocoderUtilsKt.verifyToken).
 */
class SignedToken(@JvmField val token: String) {
    private val jwt = JWT(token)

    @JvmField
    val payload = Payload(jwt.issuer, jwt.claims.mapValues { JwtClaim(it.value.asString()) })

    @JvmField
    val signature: String = jwt.signature

    fun isExpired(leewaySeconds: Long): Boolean = jwt.isExpired(leewaySeconds)

    class Payload(@JvmField val issuer: String?, @JvmField val claims: Map<String, JwtClaim>)
}
