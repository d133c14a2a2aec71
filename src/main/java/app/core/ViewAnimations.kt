package app.core

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View
import android.view.ViewPropertyAnimator
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

/** Alpha fades of a single view; each returns the running animation. */
object ViewAnimations {
    private const val DEFAULT_DURATION = 300L

    /** Shows the view and fades it from transparent to opaque. */
    fun fadeIn(view: View, duration: Long = DEFAULT_DURATION): ViewPropertyAnimator {
        view.animate().cancel()
        view.alpha = 0f
        view.visibility = View.VISIBLE
        return view.animate().alpha(1f).setDuration(duration)
    }

    /** Fades the view out to transparent; it stays in the layout. */
    fun fadeOut(view: View, duration: Long = DEFAULT_DURATION): ViewPropertyAnimator {
        view.animate().cancel()
        return view.animate().alpha(0f).setDuration(duration)
    }
}

/** Suspends until the animation ends or is cancelled; cancelling the caller cancels it. */
suspend fun ViewPropertyAnimator.awaitEnd() = suspendCancellableCoroutine<Unit> { cont ->
    setListener(object : AnimatorListenerAdapter() {
        override fun onAnimationEnd(animation: Animator) {
            setListener(null)
            if (cont.isActive) cont.resume(Unit)
        }

        override fun onAnimationCancel(animation: Animator) {
            setListener(null)
            if (cont.isActive) cont.resume(Unit)
        }
    })
    cont.invokeOnCancellation { cancel() }
    start()
}
