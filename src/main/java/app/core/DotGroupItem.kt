package app.core

/**
 * A home item whose drawer holds other entries with notifications: it shows its own [dot], if
 * any, together with the dots of those [members].
 */
class DotGroupItem(
    host: ScrollbarHost,
    val item: GroupItem,
    val dot: NotificationEntry?,
    val members: List<Pair<LauncherEntry, NotificationEntry>>,
    override val style: ItemStyle,
    override val styleValue: Int
) : GroupItem(host, item.viewType, item.id), WrappedItem, StyledItem {
    override fun getInfo(): ItemBase = item.info

    override fun unwrap(): GroupItem = item
}
