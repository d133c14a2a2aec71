/*
 * Each node is a fixed name and parent made through Builder. Its toString walks up through the
 * parents and joins their names with slashes, starting from the root.
 */
package app.core;

/**
 * A node of the home screen's item tree: a named place under its parent.
 */
public interface TreeNode {
    String getName();

    TreeNode getParent();

    final class Builder {
        private final TreeNode parent;
        private final String name;

        public Builder(TreeNode parent, String name) {
            this.parent = parent;
            this.name = name;
        }

        public TreeNode build() {
            final TreeNode parent = this.parent;
            final String name = this.name;
            return new TreeNode() {
                @Override
                public String getName() {
                    return name;
                }

                @Override
                public TreeNode getParent() {
                    return parent;
                }

                @Override
                public String toString() {
                    // The parent's own toString recurses, so root "home" and child "dock" print as
                    // "home/dock". A node with a null parent prints just its name.
                    return parent == null ? name : parent + "/" + name;
                }
            };
        }
    }
}
