package app.core

import android.content.SharedPreferences
import com.google.android.play.core.review.ReviewManagerFactory
import dralalio.launcher.R
import java.util.concurrent.TimeUnit

/**
 * Asks for a rating through Google Play's in-app review, once the launcher has been used for a
 * while and at most once; [show] with force asks now. Without Play the request fails and, when
 * forced, a toast says so.
 */
class RatingPrompt(val controller: AppDependencies) {
    private val preferences: SharedPreferences get() = controller.preferences

    fun show(force: Boolean = false) {
        if (!force && !isDue()) return
        val context = controller.context
        val manager = ReviewManagerFactory.create(context)
        manager.requestReviewFlow().addOnCompleteListener { request ->
            if (!request.isSuccessful) {
                if (force) ToastUtils.showToast(context, R.string.rating_prompt_unavailable, context, 0)
                return@addOnCompleteListener
            }
            controller.networkMonitor.activityActions.enqueue { ref ->
                val activity = ref.get() ?: return@enqueue
                manager.launchReviewFlow(activity, request.result).addOnCompleteListener {
                    preferences.edit().putBoolean(KEY_SHOWN, true).apply()
                }
            }
        }
    }

    /** Due two weeks after the first start, until the review flow has been shown once. */
    fun isDue(): Boolean {
        if (preferences.getBoolean(KEY_SHOWN, false)) return false
        val firstStart = preferences.getLong("dralalio.launcher.key.FIRST_START_TIME", 0L)
        return firstStart != 0L && System.currentTimeMillis() - firstStart > TimeUnit.DAYS.toMillis(14)
    }

    companion object {
        const val KEY_SHOWN = "dralalio.launcher.key.RATING_PROMPT_SHOWN"
    }
}
