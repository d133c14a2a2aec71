package app.core

import android.content.Context
import android.content.Intent
import android.content.res.Resources
import dralalio.launcher.R
import dralalio.launcher.ui.HomeActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** What the search bar's typed commands show and do on the home screen [activity]. */
class SearchCommands(val activity: HomeActivity, val controller: ScrollbarHost) {
    val context: Context get() = activity
    val dependencies: ScrollbarHost get() = controller

    /** The pro dialog: what needs pro, with the upgrade action for users without it. */
    fun createProDialog(): ConfirmableAction = ConfirmableAction(context, true) {
        it.setTitle(R.string.pro_feature_discovered)
        it.applyFeatureFlag(controller.billingInfo, false)
        it.setButtonAction(R.string.button_cancel, null)
    }

    /** The ID usage reports are sent under, to copy. */
    fun createUsageIdDialog(): ConfirmableAction = ConfirmableAction(context, true) {
        it.createTextDialog(context.getText(R.string.dialog_usage_id_title),
            UsageReportUserId(controller.sharedPreferences).toString())
    }

    suspend fun showAnalyticsId() = AnalyticsDialogAction(this).run()

    /** The installation token, to copy. */
    fun showInstallationToken(token: String) {
        controller.dialogManager.show { createTextDialog(context.getText(R.string.dialog_installation_token_title), token) }
    }

    /**
     * Starts the home screen again in a new task, so settings read at start apply. Without a forced
     * language the process takes the system's back, which the forced one had replaced.
     */
    suspend fun restartLauncher() = withContext(Dispatchers.Main) {
        if (controller.sharedPreferences.getString("dralalio.launcher.key.FORCED_LOCALE", null) == null) {
            GeocoderUtilsKt.setAppLocale(context.applicationContext.resources, Resources.getSystem().configuration.locales[0])
        }
        val intent = Intent(context, HomeActivity::class.java)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        context.startActivity(intent)
        activity.finish()
    }
}

/** The container's shared preferences. */
val ScrollbarHost.sharedPreferences: android.content.SharedPreferences get() = preferences

/** The analytics state to show: analytics here keeps no ID of its own, only whether it is on. */
suspend fun Analytics.fetchMessage(): String = withContext(Dispatchers.IO) {
    "Analytics enabled: $isEnabled\nEvents logged this session: ${events.size}"
}
