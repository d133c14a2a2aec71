package app.core

/**
 * The pro status that [FeatureManager] answers and hands to its [FeatureManager.ItemBuilder]s
 * whenever it changes. Pro is on only while a purchase has passed [PurchaseVerifier].
 */
class LifecycleEvent(@JvmField val isPro: Boolean) {
    @JvmField
    val unlocked = isPro

    @JvmField
    val proEnabled = isPro

    companion object {
        @JvmField
        val FREE = LifecycleEvent(false)
    }
}
