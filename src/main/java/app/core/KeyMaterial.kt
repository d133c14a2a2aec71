package app.core

/**
 * The backend's public key for purchase tokens, as Base64 of an X.509 encoded RSA key. The key is
 * not part of this tree: the text is empty, so no key can be built and every token is rejected.
 */
class KeyMaterial {
    override fun toString(): String = ""
}
