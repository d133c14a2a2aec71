package app.core

import org.koin.core.context.GlobalContext

/**
 * A place on the home screen that takes new widgets (the favorites, a tree node's child list):
 * it may ask before its widget is replaced, and it is told of each widget added to it. It is a
 * list of its own ([itemType]); the one of the home screen's widget slot shows its widget there.
 */
abstract class WidgetCallback : BatchGroup {
    var dependencies: AppDependencies? = null
    var itemType: Int = 0
    var userIndex: Int = 0

    /** The tree node whose child list this is; null for places outside the tree. */
    var node: TreeNode? = null

    /** The order of the child list; null keeps the order the children come in. */
    var comparator: Comparator<Any?>? = null

    /** The current children, and the first of them as the model this place shows. */
    var children: List<TreeNode> = emptyList()
    var model: Any? = null
        set(value) {
            field = value
            // The place's list holds its widget; the pages that follow it hear of the change
            notify(listOfNotNull(value as? ItemModel), false)
            if (itemType == ItemRepository.TYPE_WIDGET_SLOT) {
                GlobalContext.get().get<ScrollbarHost>().itemRepository.widgetSlot.setItem(value as? ItemModel)
            }
        }

    constructor() : super(0, 0)

    constructor(
        registry: AppRegistry,
        dependencies: AppDependencies,
        itemType: Int,
        userIndex: Int,
        node: TreeNode?,
        comparator: Comparator<*>?,
    ) : super(itemType, userIndex) {
        this.registry = registry
        this.dependencies = dependencies
        this.itemType = itemType
        this.userIndex = userIndex
        this.node = node
        @Suppress("UNCHECKED_CAST")
        this.comparator = comparator as Comparator<Any?>?
    }

    /**
     * Takes the new child lists: the children are kept in the comparator's order, and the first
     * becomes the model.
     */
    open fun applyChildLists(
        rawOldChildNodeList: List<TreeNode>,
        rawNewChildNodeList: List<TreeNode>,
        allOldChildNodeList: List<TreeNode>,
        allNewChildNodeList: List<TreeNode>,
        animationEnabled: Boolean,
    ) {
        val order = comparator
        children = if (order != null) allNewChildNodeList.sortedWith(order) else allNewChildNodeList
        model = children.firstOrNull()
    }

    /** Whether adding a widget here replaces one, so the user is asked first. */
    abstract fun needsConfirm(): Boolean

    abstract fun onWidgetAdded(item: ItemModel)
}
