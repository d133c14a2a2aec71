package app.core

import android.view.View
import kotlinx.coroutines.channels.Channel
import java.lang.ref.WeakReference

suspend fun FeatureManager.loadPromo() = promos.scrollToSection()

class PromoClickHandler(
    private val holder: PromoCard.CardActionHandler,
    private val manager: FeatureManager
) : ((PromoCard, View) -> Unit) {
    override fun invoke(card: PromoCard, view: View) {
        holder.context.analytics.logEvent("open_pro_promotion_in_home")
        holder.context.navigator.navigate(4L, true)
        manager.onPromoClicked(view, PromoSource.UNKNOWN)
    }
}

class PromoTapHandler(
    private val skipQuickPurchase: Boolean,
    private val manager: FeatureManager,
    private val source: PromoSource
) : ((View) -> Unit) {

    override fun invoke(view: View) {
        // == true treats a null flag as disabled; skipQuickPurchase overrides the flag.
        val cur = !skipQuickPurchase && manager.featureFlags.getBoolean("enable_quick_purchase") == true
        if (cur) {
            // Weak so the queued purchase task does not keep the view alive.
            val viewRef = WeakReference(view)
            val billingManager = manager.dependencies.billingManager
            val task = QuickPurchaseCoroutine(manager, viewRef, source)
            val purchaseClient = billingManager.purchaseClient
            purchaseClient.requested.set(true)
            purchaseClient.enqueue(task)
        } else {
            manager.onPromoClicked(view, source)
        }
    }
}

object MaxCountSupplier : (() -> Channel<Any>) {
    /**
     * Unlimited capacity means sends never suspend; each call makes a new channel.
     */
    override fun invoke() = Channel<Any>(Channel.UNLIMITED)
}
