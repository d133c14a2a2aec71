package app.core

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

/**
 * A row of a list that runs an action of the launcher rather than starting an app (for example
 * "select widget"): its title and icon come from resources, [onAction] is what a tap runs, it may
 * sit under [headerItem], and [flags] is its row type (0 for a plain action row). Its id is its
 * title, so two rows of one action are the same row.
 */
open class ActionItem @JvmOverloads constructor(
    services: ScrollbarHost,
    @StringRes titleRes: Int,
    @DrawableRes icon: Int = 0,
    @JvmField val onAction: Any? = null,
    @JvmField val headerItem: Any? = null,
    @JvmField val flags: Int = 0,
) : SelectionOption(
    services, titleRes, icon, headerItem as? TitleItem, if (flags != 0) flags else 9,
    @Suppress("UNCHECKED_CAST") (onAction as? OptionClick)
)
