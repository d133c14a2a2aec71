package app.core

/**
 * A home item shown with the dot of its most important notification, [dot].
 */
class DottedItem(
    host: ScrollbarHost,
    val item: GroupItem,
    val dot: NotificationEntry,
    override val style: ItemStyle,
    override val styleValue: Int
) : GroupItem(host, item.viewType, item.id), WrappedItem, StyledItem {
    override fun getInfo(): ItemBase = item.info

    override fun unwrap(): GroupItem = item
}
