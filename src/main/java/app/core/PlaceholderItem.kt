package app.core

import android.os.Process
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

/**
 * An item of a selection list that stands for a choice rather than an app (for example "no
 * widget"): its title and icon come from resources, [onAction] names what choosing it means and
 * [flags] is the row type it asks for.
 */
class PlaceholderItem(
    services: ScrollbarHost,
    @StringRes @JvmField val titleRes: Int,
    @DrawableRes @JvmField val icon: Int = 0,
    @JvmField val onAction: Any? = null,
    @JvmField val flags: Int = 0,
) : ItemBase(BatchKey(services.context.packageName, Process.myUserHandle()), ItemInfoId(titleRes, PLACEHOLDER_INDEX)) {
    companion object {
        /** The item index of placeholders. */
        const val PLACEHOLDER_INDEX = 5
    }
}
