package app.core

import android.content.Context
import android.content.pm.LauncherActivityInfo
import android.content.pm.LauncherApps
import android.content.pm.PackageInfo
import dralalio.launcher.R
import java.text.DateFormat
import java.util.Date

/**
 * The details of an app (entry, the package in details): its name, package, version and install
 * date, with a button to the system's settings page for it.
 */
class AppInfoSheet(
    @JvmField val dependencies: ScrollbarHost,
    @JvmField val source: LauncherEntry,
    @JvmField val entry: LauncherActivityInfo,
    @JvmField val details: PackageInfo,
) : ConfirmableAction(dependencies.context, true, { builder: ConfirmableAction.Builder ->
    val context = dependencies.context
    builder.titleText = entry.label
    builder.icon = entry.getIcon(0)
    builder.messageText = context.getString(
        R.string.app_info_message,
        details.packageName,
        details.versionName ?: "",
        DateFormat.getDateInstance().format(Date(details.firstInstallTime))
    )
    builder.headerText = context.getText(R.string.app_info_settings)
    builder.actionHandler = { _: SimpleDialogSheet, _: android.view.View ->
        val launcherApps = context.getSystemService(Context.LAUNCHER_APPS_SERVICE) as LauncherApps?
        launcherApps?.startAppDetailsActivity(entry.componentName, entry.user, null, null)
        Unit
    }
    builder.setButtonAction(R.string.button_cancel, null)
    Unit
})
