package app.core

/**
 * Stands for a claim the token does not have; its value is null.
 */
class EmptyJsonObject : JwtClaim(null)
