package app.core

import android.content.ActivityNotFoundException
import android.content.Intent
import android.provider.Settings
import android.view.View

/** Dialog button that opens [url] (the prepared data export) in the browser. */
class LinkOpener(private val url: String) : (SimpleDialogSheet, View) -> Unit {
    override fun invoke(sheet: SimpleDialogSheet, view: View) {
        ExternalLinks.openUrl(view.context, url)
    }
}

/** Dialog button shown when the system reports no network: opens the network settings. */
object NoNetworkAction : (SimpleDialogSheet, View) -> Unit {
    override fun invoke(sheet: SimpleDialogSheet, view: View) {
        val intent = Intent(Settings.ACTION_WIRELESS_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            view.context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            ErrorLogger.log(e)
        }
    }
}
