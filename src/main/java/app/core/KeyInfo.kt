package app.core

import java.security.PublicKey

/**
 * What a purchase token is checked against: the backend's public key and this device's id.
 */
class KeyInfo(@JvmField val publicKey: PublicKey, @JvmField val did: String)
