package app.core

import android.app.Activity
import android.graphics.drawable.Drawable
import android.view.View
import app.core.ActionCard as PromoCard
import app.core.CoroutineScopeProvider as PromoSource
import app.core.WeakViewCoroutineLambda as QuickPurchaseCoroutine
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import dralalio.launcher.R
import dralalio.launcher.util.BRException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import java.lang.ref.WeakReference
import java.util.Date
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.coroutines.resume
import com.android.billingclient.api.Purchase as PlayPurchase

suspend fun FeatureManager.loadPromo() = promos.scrollToSection()

class PromoClickHandler(
    private val holder: PromoCard.CardActionHandler,
    private val manager: FeatureManager
) : ((PromoCard, View) -> Unit) {
    override fun invoke(card: PromoCard, view: View) {
        holder.context.imageLoader.logEvent("open_pro_promotion_in_home")
        (holder.context as AppDependencies).navigator.navigate(4L, true)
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
            val billingManager = manager.dependencies.networkMonitor
            val task = QuickPurchaseCoroutine(manager, viewRef, source)
            val purchaseClient = billingManager.activityActions
            purchaseClient.hasPending.set(true)
            purchaseClient.enqueue(task::invoke)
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

/**
 * The purchase date of the verified pro purchase, or null without one.
 */
fun loadDate(manager: FeatureManager): Date? = manager.purchaseTime()?.let(::Date)

/**
 * Pro: the purchase on Google Play and the status the rest of the app reads. The status is pro
 * only while a purchase that Play reports has passed [PurchaseVerifier]; without Play (or without
 * a purchase) every request answers unpaid and the status stays free.
 */
class FeatureManager(@JvmField val dependencies: AppDependencies) : PurchasesUpdatedListener {

    /** Scope of the billing work; it lives as long as the app's services. */
    @JvmField
    val context: CoroutineScope = dependencies

    val controller: CoroutineScope
        get() = context

    /** Remote switches such as enable_quick_purchase. */
    val featureFlags: AnalyticsService
        get() = dependencies.analyticsService

    /** The purchases Play reports, unverified, for the orders debug dialog. */
    @JvmField
    val itemSource = Orders()

    @JvmField
    val promos = Promos()

    /**
     * Set by the debug command. It is not read by the status: pro needs a verified purchase.
     */
    @Volatile
    var debugPro = false

    /** The product on offer while an offer runs, as a ProductRef of the product's ProductRef. */
    @Volatile
    var offer: ProductRef? = null

    @Volatile
    private var ignoringPurchases = false

    @Volatile
    private var proPurchase: Purchase? = null

    @Volatile
    private var status = LifecycleEvent.FREE

    @Volatile
    private var flowShown = false

    /** Where the last purchase attempt was started from. */
    @Volatile
    var lastSource = PromoSource.UNKNOWN
        private set

    private val builders = CopyOnWriteArrayList<ItemBuilder>()

    private val connection = Mutex()

    private val client: BillingClient by lazy {
        BillingClient.newBuilder(dependencies.context)
            .setListener(this)
            .enablePendingPurchases()
            .build()
    }

    fun getStatus(): LifecycleEvent = status

    fun license(): LifecycleEvent = status

    fun getSettings(): LifecycleEvent = status

    fun getState(): LifecycleEvent = status

    fun currentStatus(): LifecycleEvent = status

    /** Purchase time of the verified pro purchase, while pro is on. */
    fun purchaseTime(): Long? = if (status.isPro) proPurchase?.purchaseTime else null

    /**
     * Texts and click action for a pro prompt. The click opens the pro screen, or with remote
     * enable_quick_purchase (and skipQuickPurchase false) goes straight to the Play purchase.
     */
    fun getFeatureInfo(skipQuickPurchase: Boolean, source: PromoSource): FeatureInfo {
        val res = dependencies.context
        val pro = status.isPro
        return FeatureInfo(
            res.getText(if (pro) R.string.pro_title_active else R.string.pro_title_upgrade),
            res.getText(if (pro) R.string.pro_message_active else R.string.pro_message_upgrade),
            res.getDrawable(R.drawable.ic_pro_upgrade),
            PromoTapHandler(skipQuickPurchase || pro, this, source),
        )
    }

    fun createHeader(skipQuickPurchase: Boolean, source: PromoSource) = getFeatureInfo(skipQuickPurchase, source)

    fun getOffer(skipQuickPurchase: Boolean, source: PromoSource) = getFeatureInfo(skipQuickPurchase, source)

    fun upgradeButton(skipQuickPurchase: Boolean, source: PromoSource) = getFeatureInfo(skipQuickPurchase, source)

    fun showUpgrade(view: View?, source: PromoSource) = onPromoClicked(view, source)

    /**
     * The pro screen: what pro is (or since when it is on) and, without pro, the action that
     * starts the purchase.
     */
    fun onPromoClicked(view: View?, source: PromoSource) {
        lastSource = source
        val res = dependencies.context
        val pro = status.isPro
        val date = loadDate(this)
        dependencies.dialogManager.show(true, false) {
            setTitle(R.string.pro_screen_title)
            headerText = res.getText(if (pro) R.string.pro_title_active else R.string.pro_title_upgrade)
            secondaryText = if (pro && date != null) {
                res.getString(R.string.pro_purchase_date, java.text.DateFormat.getDateInstance().format(date))
            } else {
                res.getText(if (pro) R.string.pro_message_active else R.string.pro_message_upgrade)
            }
            if (!pro) {
                actionHandler = { _: SimpleDialogSheet, clicked: View -> startPurchase(clicked, source) }
            }
            setButtonAction(R.string.button_cancel, null)
        }
    }

    /** Runs the Play purchase of the current product once an activity is in front. */
    fun startPurchase(view: View?, source: PromoSource) {
        val actions = dependencies.networkMonitor.activityActions
        actions.hasPending.set(true)
        actions.enqueue(QuickPurchaseCoroutine(this, WeakReference(view), source)::invoke)
    }

    fun findItem(productId: String?): Catalog.Entry? = Catalog.find(productId)

    fun currentProduct(): ProductRef? = offer

    fun defaultProduct(): ProductRef = ProductRef(Catalog.entries[0].productId)

    /** Details of the given products; inApp picks one-time products over subscriptions. */
    suspend fun loadSkus(skus: List<String>, inApp: Boolean): List<SkuDetails> {
        val client = connect()
        val params = SkuDetailsParams.newBuilder()
            .setSkusList(skus)
            .setType(if (inApp) BillingClient.SkuType.INAPP else BillingClient.SkuType.SUBS)
            .build()
        val (result, details) = suspendCancellableCoroutine<Pair<BillingResult, List<SkuDetails>?>> { cont ->
            client.querySkuDetailsAsync(params) { result, details -> cont.resume(result to details) }
        }
        check(result)
        return details.orEmpty()
    }

    /** Opens Play's purchase sheet; the outcome arrives in [onPurchasesUpdated]. */
    fun showPurchase(activity: Activity, details: SkuDetails, replaced: Any?) {
        val params = BillingFlowParams.newBuilder().setSkuDetails(details).build()
        check(client.launchBillingFlow(activity, params))
        flowShown = true
    }

    /**
     * Called when a purchase attempt ends, shown or not. When Play could not show its sheet the
     * user is told that purchases are unavailable.
     */
    fun applyResult(view: View?, source: PromoSource) {
        lastSource = source
        val shown = flowShown
        flowShown = false
        if (!shown) {
            controller.launch(Dispatchers.Main) {
                dependencies.dialogManager.show(true, false) {
                    setTitle(R.string.pro_purchase_unavailable)
                    ConfirmableAction.Builder.setMessage(this, R.string.error_no_play_services, false, 2)
                    setButtonAction(android.R.string.ok, null)
                }
            }
        }
    }

    override fun onPurchasesUpdated(result: BillingResult, purchases: MutableList<PlayPurchase>?) {
        if (result.responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
            controller.launch { apply(purchases) }
        } else if (result.responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            controller.launch { refreshPurchases() }
        }
    }

    /** Asks Play for the current purchases and checks them again. */
    suspend fun refreshPurchases() {
        try {
            apply(queryPurchases())
        } catch (e: BRException) {
            // Play answered with an error: the status stays as it was.
        }
    }

    /** Asks Play to sync the purchase history first, then checks the purchases again. */
    suspend fun restorePurchases() {
        try {
            val client = connect()
            suspendCancellableCoroutine<BillingResult> { cont ->
                client.queryPurchaseHistoryAsync(BillingClient.SkuType.INAPP) { result, _ -> cont.resume(result) }
            }
        } catch (e: BRException) {
            // Without Play there is nothing to restore.
        }
        refreshPurchases()
    }

    /** With ignore, the purchases do not count and the status is free. */
    suspend fun ignorePurchases(ignore: Boolean) {
        ignoringPurchases = ignore
        updateStatus(null, PromoSource.UNKNOWN)
        refreshPurchases()
    }

    suspend fun showOrders(activity: Activity) {
        DebugOrderDialog(activity, this).showDialog()
    }

    /** Checks the purchases again in the background; every call asks Play, forced or not. */
    fun update(force: Boolean) {
        controller.launch { refreshPurchases() }
    }

    /** Works the status out again and tells the item builders when it changed. */
    fun updateStatus(reason: Any?, source: PromoSource) {
        val pro = !ignoringPurchases && proPurchase != null
        if (pro == status.isPro) {
            return
        }
        val next = LifecycleEvent(pro)
        status = next
        controller.launch(Dispatchers.Main.immediate) {
            for (builder in builders) {
                builder.onLifecycleEvent(next)
            }
        }
    }

    /** Adds a builder that hears of status changes; with notifyNow it hears the current one too. */
    fun attach(builder: ItemBuilder, notifyNow: Boolean = false) {
        builders.addIfAbsent(builder)
        if (notifyNow) {
            builder.onLifecycleEvent(status)
        }
    }

    fun register(builder: ItemBuilder) = attach(builder)

    private suspend fun apply(purchases: List<PlayPurchase>) {
        val converted = purchases.map { Purchase.from(it) }
        val result = withContext(Dispatchers.IO) {
            PurchaseVerifier.INSTANCE.verifyPurchases(this@FeatureManager, dependencies, converted, false)
        }
        for (purchase in result.validPurchases) {
            if (!purchase.acknowledged) {
                acknowledge(purchase)
            }
        }
        proPurchase = result.validPurchases.firstOrNull()
        updateStatus(null, PromoSource.UNKNOWN)
    }

    private suspend fun acknowledge(purchase: Purchase) {
        val token = purchase.purchaseToken ?: return
        val params = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(token).build()
        val client = connect()
        suspendCancellableCoroutine<BillingResult> { cont ->
            client.acknowledgePurchase(params) { cont.resume(it) }
        }
    }

    private suspend fun queryPurchases(): List<PlayPurchase> {
        val client = connect()
        val (result, purchases) = suspendCancellableCoroutine<Pair<BillingResult, List<PlayPurchase>>> { cont ->
            client.queryPurchasesAsync(BillingClient.SkuType.INAPP) { result, purchases -> cont.resume(result to purchases) }
        }
        check(result)
        return purchases
    }

    private suspend fun connect(): BillingClient = connection.withLock {
        val client = client
        if (!client.isReady) {
            val result = suspendCancellableCoroutine<BillingResult> { cont ->
                client.startConnection(object : BillingClientStateListener {
                    override fun onBillingSetupFinished(result: BillingResult) {
                        if (cont.isActive) cont.resume(result)
                    }

                    override fun onBillingServiceDisconnected() {
                        if (cont.isActive) {
                            cont.resume(
                                BillingResult.newBuilder()
                                    .setResponseCode(BillingClient.BillingResponseCode.SERVICE_DISCONNECTED)
                                    .build()
                            )
                        }
                    }
                })
            }
            check(result)
        }
        client
    }

    private fun check(result: BillingResult) {
        if (result.responseCode != BillingClient.BillingResponseCode.OK) {
            throw BRException(result.responseCode, result.debugMessage)
        }
    }

    /** The purchases Play reports, as the orders debug dialog lists them. */
    inner class Orders {
        suspend fun load(): List<Purchase> = try {
            queryPurchases().map { Purchase.from(it) }
        } catch (e: BRException) {
            emptyList()
        }
    }

    /** The product on offer, else the default product. */
    inner class Promos {
        suspend fun scrollToSection(): List<SkuDetails> {
            val sku = (currentProduct()?.value as ProductRef?)?.value as String?
                ?: defaultProduct().value as String
            return loadSkus(listOf(sku), true)
        }
    }

    /**
     * What a pro prompt shows: title, message and icon, and what a click does.
     */
    class FeatureInfo(
        @JvmField val title: CharSequence,
        @JvmField val message: CharSequence,
        @JvmField val icon: Drawable?,
        private val action: (View) -> Unit,
    ) {
        @JvmField
        val summary = message

        @JvmField
        val label = title

        @JvmField
        val clickAction: (Any?) -> Unit = { action(it as View) }

        @JvmField
        val infoButton = View.OnClickListener { action(it) }

        fun onClick(view: View) = action(view)
    }

    /**
     * Hears of pro status changes. Implementers override the one of these names they use.
     */
    interface ItemBuilder {
        fun onLifecycleEvent(event: LifecycleEvent) = onConfigRefresh(event)

        fun onConfigRefresh(event: LifecycleEvent) = onRefresh(event)

        fun onRefresh(event: LifecycleEvent) {}
    }

    companion object {
        // The forms Java callers use for calls that leave arguments at their defaults; each bit of
        // mask marks one argument left out, in declaration order.
        @JvmStatic
        fun attach(manager: FeatureManager, builder: ItemBuilder, notifyNow: Boolean, mask: Int) =
            manager.attach(builder, notifyNow && mask and 2 == 0)

        @JvmStatic
        fun register(manager: FeatureManager, builder: ItemBuilder, notifyNow: Boolean, mask: Int) =
            attach(manager, builder, notifyNow, mask)

        @JvmStatic
        @JvmName("update\$default")
        fun updateDefault(manager: FeatureManager, force: Boolean, mask: Int) =
            manager.update(force && mask and 1 == 0)
    }
}
