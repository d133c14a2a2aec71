/*
 * A node that keeps an ordered list of children in a growable array, along with index, level,
 * scale and two nine-float matrix buffers. Children register through addChild. Then dispatchScale
 * or propagateUpdate calls each one and empties the list, so a child must register again to be
 * reached by the next dispatch. reset prepares the node for reuse.
 */
package app.core;

import java.util.Arrays;

public class LayoutNode {
    public static int counter = 1;
    public float scale;
    public int childCount;
    public int state;
    public boolean running;
    /**
     * Only the first childCount slots are live. Slots past that may still hold old references.
     */
    public LayoutChild[] children;
    public int currentIndex = -1;
    public int level;
    public int pendingIndex = -1;
    public int dirtyCount;
    public boolean dirty;
    public float[] matrix = new float[9];
    public float[] prevMatrix = new float[9];

    public LayoutNode(int level) {
        this.children = new LayoutChild[16];
        state = 0;
        childCount = 0;
        dirtyCount = 0;
        running = false;
        this.level = level;
    }

    // Adds the child once; the backing array doubles when full.
    public final void addChild(LayoutChild child) {
        int i = 0;
        while (i < childCount) {
            if (children[i] == child) {
                return;
            }
            i++;
        }

        // For example, when all 16 initial slots are full, the 17th child grows the array to 32
        // slots and keeps the existing order.
        if (childCount >= children.length) {
            children = Arrays.copyOf(children, children.length * 2);
        }

        children[childCount++] = child;
    }

    public final void removeChild(LayoutChild child) {
        final int count = childCount;
        for (int i = 0; i < count; i++) {
            if (children[i] == child) {
                // This shifts later children left by one so order is kept. Only the first match is
                // removed, which is enough because addChild refuses duplicates.
                for (int j = i; j < count - 1; j++) {
                    children[j] = children[j + 1];
                }
                childCount--;
                break;
            }
        }
    }

    // Stores the scale, notifies every child and then clears the child list.
    public void dispatchScale(LayoutContext context, float scale) {
        this.scale = scale;
        this.running = true;

        int count = childCount;
        // The count is read before the loop, so children added during the callbacks are not
        // visited and are dropped by the reset of childCount.
        pendingIndex = -1;
        for (int i = 0; i < count; i++) {
            children[i].update(context, this, false);
        }
        childCount = 0;
    }

    /**
     * Hands the given child to each registered child, then empties the list, the same way
     * dispatchScale does.
     */
    public final void propagateUpdate(LayoutContext context, LayoutChild child) {
        int count = childCount;
        for (int i = 0; i < count; i++) {
            children[i].updateFrom(context, child, false);
        }
        childCount = 0;
    }

    @Override
    public String toString() {
        // The text comes from currentIndex alone.
        return Strings.builder("")
                .append(currentIndex).toString();
    }

    public void reset() {
        // Reuse sets level to 5, not the value given to the constructor. Only prevMatrix is
        // zeroed, while matrix keeps its contents.
        level = 0x05;
        state = 0;
        currentIndex = -1;
        pendingIndex = -1;
        scale = 0;
        running = false;
        int count = childCount;
        for (int i = 0; i < count; i++) {
            children[i] = null;
        }
        childCount = 0;
        dirtyCount = 0;
        dirty = false;
        Arrays.fill(prevMatrix, 0);
    }
}
