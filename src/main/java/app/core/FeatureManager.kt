package app.core

import android.app.Activity
import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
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
import dralalio.launcher.util.PVException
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
        holder.context.analytics.logEvent("open_pro_promotion_in_home")
        holder.context.onboardingManager.setFlag(4L, true)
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
     * Set by the debug command; it counts for the status only in a debug build, never in a
     * release build.
     */
    @Volatile
    var debugPro = false

    /** The product on offer while an offer runs, as a ProductRef of the product's ProductRef. */
    @Volatile
    var offer: ProductRef? = null

    /** When the offer ends, from the remote offer_end_time. */
    @Volatile
    var offerEnds = 0L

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
     * The pro sheet: what pro is, the running offer's countdown, the purchase date while pro is
     * on, and without pro the button that buys it.
     */
    fun onPromoClicked(view: View?, source: PromoSource) {
        lastSource = source
        update(false)
        val res = dependencies.context
        val pro = status.isPro
        dependencies.dialogManager.show(true, false) {
            setTitle(if (pro) R.string.pro_title_active else R.string.pro_title_upgrade)
            messageText = res.getText(if (pro) R.string.pro_message_active else R.string.pro_message_upgrade)
            layoutRes = R.layout.purchase_sheet_pro
            contentFactory = { sheet: SimpleDialogSheet, content: View ->
                val page = LifecycleTarget(sheet.activity, this@FeatureManager)
                page.textView = content.findViewById(R.id.purchase_date_text_view)
                sheet.scope.launch { FormatDateCoroutine(page).formatDate() }
                if (currentProduct() != null) {
                    val offer = LifecycleTarget.Offer(content.findViewById(R.id.offer_text_view))
                    offer.timerView.visibility = View.VISIBLE
                    sheet.scope.launch { runOfferCountdownJob(offerEnds, offer, page) }
                }
                val buy = content.findViewById<View>(R.id.purchase_button)!!
                buy.visibility = if (pro) View.GONE else View.VISIBLE
                buy.setOnClickListener(ActionClickListener(page, LifecycleArgs(sheet.activity, content as ViewGroup)))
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
     * Play services error page tells the user that purchases are unavailable.
     */
    fun applyResult(view: View?, source: PromoSource) {
        lastSource = source
        val shown = flowShown
        flowShown = false
        if (!shown) {
            controller.launch(Dispatchers.Main) {
                dependencies.dialogManager.show(true, false) {
                    setTitle(R.string.pro_purchase_unavailable)
                    layoutRes = R.layout.dialog_content_animation
                    contentFactory = { sheet: SimpleDialogSheet, content: View ->
                        val page = PlayServicesErrorSheet(LifecycleArgs(sheet.activity, content as ViewGroup))
                        page.bindViews()
                        content.addView(page.view)
                    }
                    setButtonAction(android.R.string.ok, null)
                }
            }
        }
    }

    /**
     * A purchase just made that fails the check: the user may mail the error and where the
     * purchase was started from.
     */
    private fun showPurchaseFailed(rejected: List<Purchase>) {
        val error = PVException("Purchase not verified: " + rejected.joinToString { "${it.productId} ${it.orderId}" }, lastSource.name)
        dependencies.networkMonitor.activityActions.enqueue { ref ->
            val activity = ref.get() ?: return@enqueue
            dependencies.dialogManager.show(true, false) {
                setTitle(R.string.purchase_failed_title)
                messageText = activity.getText(R.string.purchase_failed_message)
                val mail = ActionClickListener(PurchaseFailureTarget(activity), error)
                headerText = activity.getText(R.string.purchase_failed_mail)
                actionHandler = { _: SimpleDialogSheet, clicked: View -> mail.onClick(clicked) }
                setButtonAction(R.string.button_cancel, null)
            }
        }
    }

    override fun onPurchasesUpdated(result: BillingResult, purchases: MutableList<PlayPurchase>?) {
        if (result.responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
            controller.launch {
                val rejected = apply(purchases).rejectedPurchases
                if (rejected.isNotEmpty()) showPurchaseFailed(rejected)
            }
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

    /**
     * With onlyInvalid false no purchase counts and the status is free; with it true only the
     * purchases that fail the check are ignored, as they always are.
     */
    suspend fun ignorePurchases(onlyInvalid: Boolean) {
        ignoringPurchases = !onlyInvalid
        updateStatus(null, PromoSource.UNKNOWN)
        refreshPurchases()
    }

    suspend fun showOrders(activity: Activity) {
        DebugOrderDialog(activity, this).showDialog()
    }

    /**
     * Reads the remote offer and checks the purchases again in the background; forced, Play syncs
     * the purchase history first (restore).
     */
    fun update(force: Boolean) {
        offerEnds = featureFlags.getLong("offer_end_time") ?: 0L
        val product = Catalog.find(featureFlags.getString("offer_product_id")) ?: Catalog.entries[0]
        offer = if (System.currentTimeMillis() < offerEnds) ProductRef(ProductRef(product.productId)) else null
        controller.launch { if (force) restorePurchases() else refreshPurchases() }
    }

    /** Works the status out again and tells the item builders when it changed. */
    fun updateStatus(reason: Any?, source: PromoSource) {
        val pro = !ignoringPurchases && proPurchase != null || BuildConfig.DEBUG && debugPro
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

    private suspend fun apply(purchases: List<PlayPurchase>): PurchaseVerifier.PurchaseResult {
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
        return result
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
