package app.core

import android.content.Intent
import kotlinx.coroutines.delay
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn

internal class HomeLauncherPoller(
    private val checker: LauncherUpdateChecker,
    private val host: ScrollbarHost,
    private val card: ActionCard,
    private val completion: Continuation<*>?,
) : Function2<CoroutineScope, Continuation<Unit>, Any?> {
	// Runs as the body of a coroutine launched from Java.
	override fun invoke(coroutineScope: CoroutineScope, continuation: Continuation<Unit>): Any? =
		::poll.startCoroutineUninterceptedOrReturn(continuation)

	// Checks once a second, up to 20 times, until this app is the default home launcher.
	suspend fun poll() {
		// The range 0..19 is inclusive, so this makes 20 passes and at most about 20 seconds of
		// waiting.
		for (count in 0..19) {
			if (isLauncherActive) break
			delay(1000)
			// The prompt's card changes on the main thread, where the home list lives.
			withContext(Dispatchers.Main) { host.subscriptionTracker.updateSubscription(card.type, card.container) }
		}
	}

	// True when this app is the default home launcher; a failed check also counts as true.
	private val isLauncherActive: Boolean
		get() {
			val home = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)
			val res = checker.context.packageManager.resolveActivity(home, 0)
			return try {
				// A null result or missing activityInfo counts as not active, so polling
				// continues.
				res?.activityInfo != null && checker.context.packageName == res.activityInfo.packageName
			} catch (e: Exception) {
				ErrorLogger.log(e, null)
				true
			}
		}
}
