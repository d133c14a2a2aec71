package app.core

/**
 * One claim of a [SignedToken]'s payload.
 */
open class JwtClaim(val value: Any?)
