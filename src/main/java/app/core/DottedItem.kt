package app.core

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
) : ComponentItem(host, (wrapped as ComponentItem).section, wrapped.sortKey, wrapped.icon, wrapped.item),
    WrappedItem, StyledItem {
    override fun unwrap(): GroupItem = wrapped
}
