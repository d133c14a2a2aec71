package app.core

/**
 * A home item whose drawer holds other entries with notifications: it shows its own [dot], if
 * any, together with the dots of those [members]: the row of the wrapped item, which it stands
 * for in the list.
 */
class DotGroupItem(
    host: ScrollbarHost,
    val wrapped: GroupItem,
    val dot: NotificationEntry?,
    val members: List<Pair<LauncherEntry, NotificationEntry>>,
    override val style: ItemStyle,
    override val styleValue: Int
) : ComponentItem(host, (wrapped as ComponentItem).section, wrapped.sortKey, wrapped.icon, wrapped.item, 25),
    WrappedItem, StyledItem {
    override fun unwrap(): GroupItem = wrapped

    override fun bind(holder: HomeTileAdapter.TileViewHolder) {
        super.bind(holder)
        bindDot(holder)
    }
}
