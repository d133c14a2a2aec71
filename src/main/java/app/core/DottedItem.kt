package app.core

import android.graphics.drawable.GradientDrawable
import dralalio.launcher.R

/**
 * A home item shown with the dot of its most important notification, [dot]: the row of the
 * wrapped item, which it stands for in the list.
 */
class DottedItem(
    host: ScrollbarHost,
    val wrapped: GroupItem,
    val dot: NotificationEntry,
    override val style: ItemStyle,
    override val styleValue: Int
) : ComponentItem(host, (wrapped as ComponentItem).section, wrapped.sortKey, wrapped.icon, wrapped.item, 25),
    WrappedItem, StyledItem {
    override fun unwrap(): GroupItem = wrapped

    override fun bind(holder: HomeTileAdapter.TileViewHolder) {
        super.bind(holder)
        bindDot(holder)
    }

    // Another notification of the app shows as a change of the row
    override fun sameAs(other: EpoxyModel): Boolean =
        super.sameAs(other) && other is DottedItem && other.dot.key == dot.key && other.dot.postTime == dot.postTime
}

/**
 * Shows the dot in the badged tile's badge, which reads as a new notification.
 */
fun ComponentItem.bindDot(holder: HomeTileAdapter.TileViewHolder) {
    val badge = (holder as? BadgedTileHolder)?.badgeView ?: return
    badge.setImageDrawable(GradientDrawable().apply {
        shape = GradientDrawable.OVAL
        setColor(ColorResolver.resolveColor(context, R.color.niagara_mid_blue))
    })
    badge.contentDescription = context.getString(R.string.notification_dot)
}
