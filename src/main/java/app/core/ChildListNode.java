/*
 * Widget callback that holds at most one item model as its child. A constructor flag can drop the
 * initial node. Callers are told to confirm before a held widget is replaced. Child list updates
 * are passed on to the superclass only when every old child is an item model.
 */
package app.core;

import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public final class ChildListNode extends WidgetCallback {
    public ChildListNode(AppRegistry appRegistry, AppDependencies appDependencies, int itemType, int userIndex, TreeNode node, Comparator comparator, int mask) {
        // Bit 0x10 of the default-argument mask drops the given node
        super(appRegistry, appDependencies, itemType, userIndex, (mask & 0x10) != 0 ? null : node, null);
    }

    /**
     * Casts the stored model without a check, so a model that is not an ItemModel throws
     * ClassCastException here.
     */
    public final ItemModel getCastChild() {
        return (ItemModel) getModel();
    }

    /**
     * A widget already held here is replaced by a new one, so the user is asked first.
     */
    @Override
    public boolean needsConfirm() {
        return getModel() != null;
    }

    @Override
    public void onWidgetAdded(ItemModel item) {
        // Once a model is stored, needsConfirm returns true for every later addition.
        setModel(item);
    }

    @Override
    public void applyChildLists(List<? extends TreeNode> rawOldChildNodeList, List<? extends TreeNode> rawNewChildNodeList, List<? extends TreeNode> allOldChildNodeList, List<? extends TreeNode> allNewChildNodeList, boolean animationEnabled) {
        boolean allItems;
        // An empty old list passes the check. Otherwise the loop stops at the first node that is
        // not an ItemModel.
        if (!(!allOldChildNodeList.isEmpty())) {
            allItems = true;
        } else {
            Iterator<? extends TreeNode> it = allOldChildNodeList.iterator();
            while (true) {
                if (!it.hasNext()) {
                    allItems = true;
                    break;
                } else if (!(it.next() instanceof ItemModel)) {
                    allItems = false;
                    break;
                }
            }
        }
        if (allItems) {
            super.applyChildLists(rawOldChildNodeList, rawNewChildNodeList, allOldChildNodeList, allNewChildNodeList, animationEnabled);
            return;
        }
        // A mixed old child list is rejected before the superclass sees any of the lists.
        throw new IllegalArgumentException("Failed requirement.".toString());
    }
}
