package app.core

import android.util.Base64
import java.security.KeyFactory
import java.security.Signature
import java.security.spec.X509EncodedKeySpec
import com.android.billingclient.api.Purchase as PlayPurchase

/**
 * A purchase as Google Play reports it, with the checks [PurchaseVerifier] makes before it looks
 * at the token.
 */
class Purchase(
    @JvmField val productId: String?,
    @JvmField val purchaseToken: String?,
    @JvmField val orderId: String?,
    @JvmField val purchaseTime: Long,
    @JvmField val purchaseState: Int,
    @JvmField val acknowledged: Boolean,
    val isSignatureValid: Boolean,
    val isRevoked: Boolean = false,
) {
    val isPurchased: Boolean
        get() = purchaseState == PlayPurchase.PurchaseState.PURCHASED

    val isPending: Boolean
        get() = purchaseState == PlayPurchase.PurchaseState.PENDING

    /** One line per field, for the orders debug dialog. */
    fun describe(): String =
        "product: $productId\norder: $orderId\ntime: $purchaseTime\nstate: $purchaseState\n" +
            "acknowledged: $acknowledged\nsignature valid: $isSignatureValid"

    companion object {
        /**
         * Play signs the purchase JSON with SHA1withRSA; the signature is checked against the key
         * from [KeyMaterial]. Without a usable key no signature is valid.
         */
        @JvmStatic
        fun from(purchase: PlayPurchase): Purchase = Purchase(
            purchase.skus.firstOrNull(),
            purchase.purchaseToken,
            purchase.orderId,
            purchase.purchaseTime,
            purchase.purchaseState,
            purchase.isAcknowledged,
            isSignatureValid(purchase.originalJson, purchase.signature),
        )

        private fun isSignatureValid(json: String, signature: String): Boolean = try {
            val key = KeyFactory.getInstance("RSA")
                .generatePublic(X509EncodedKeySpec(Base64.decode(KeyMaterial().toString(), Base64.DEFAULT)))
            val verifier = Signature.getInstance("SHA1withRSA")
            verifier.initVerify(key)
            verifier.update(json.toByteArray())
            verifier.verify(Base64.decode(signature, Base64.DEFAULT))
        } catch (e: Exception) {
            false
        }
    }
}
