package app.core

import android.view.View
import dralalio.launcher.util.BRException
import com.android.billingclient.api.SkuDetails
import java.lang.ref.WeakReference

suspend fun loadSkuDetails(
    feature: FeatureManager,
    activityRef: WeakReference<BaseLauncherActivity>,
    viewRef: WeakReference<View>,
    callback: CoroutineScopeProvider
) {
    try {
        val current = feature.currentProduct()
        var sku: String? = null
        if (current != null) {
            val ref = current.value as ProductRef?
            sku = ref?.value as String?
        }
        // Falls back to the default product when there is no current product or its value is null.
        if (sku == null) {
            sku = feature.defaultProduct().value as String
        }
        val details = feature.loadSkus(listOf(sku), true)
        // If the activity is gone, this returns before applyResult runs.
        val activity = activityRef.get() ?: return
        if (details.isNotEmpty()) {
            val first: SkuDetails = CollectionUtils.first(details)
            feature.showPurchase(activity, first, null)
        }
    } catch (e: BRException) {
        // Billing failures fall through to applyResult below.
    }
    // Runs after a purchase is shown, after empty results, and after a BRException.
    feature.applyResult(viewRef.get(), callback)
}
