package app.core

import android.os.Process
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

/**
 * A row of a list that runs an action of the launcher rather than starting an app (for example
 * "select widget"): its title and icon come from resources, [onAction] is what it runs, and it may
 * sit under [headerItem]. Its id is its title, so two rows of one action are the same item.
 */
open class ActionItem @JvmOverloads constructor(
    @JvmField val services: ServiceModule,
    @StringRes @JvmField val titleRes: Int,
    @DrawableRes @JvmField val icon: Int = 0,
    @JvmField val onAction: Any? = null,
    @JvmField val headerItem: Any? = null,
    @JvmField val flags: Int = 0,
) : ItemBase(
    BatchKey(services.context.packageName, Process.myUserHandle()),
    ItemInfoId(ITEM_TYPE, titleRes)
) {
    companion object {
        /** The item type of action rows. */
        const val ITEM_TYPE = 9
    }
}
