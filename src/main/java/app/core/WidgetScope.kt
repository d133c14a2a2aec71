package app.core

import android.os.Bundle
import android.view.ViewGroup

/**
 * A screen of its own for one dialog (a pin request, a notification batch): its dialogs are those
 * of [activityType], shown in [contentRoot].
 */
abstract class WidgetScope : BaseLauncherActivity() {
    /** Window flags added when the screen is created. */
    abstract val windowFlags: Int

    abstract val activityType: DialogOrigin

    abstract val contentRoot: ViewGroup

    override val container: ViewGroup
        get() = contentRoot

    override fun dialogOwner(): DialogOrigin = activityType

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.addFlags(windowFlags)
    }
}
