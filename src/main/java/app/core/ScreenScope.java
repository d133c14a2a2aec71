package app.core;

import java.util.List;

/**
 * The settings nodes of one settings window, kept by its view model: the root node is made on
 * first use and lives as long as the view model.
 */
public final class ScreenScope {
    public final SettingsViewModel viewModel;
    public final ScrollbarHost services;
    public SettingsScreen root;

    public ScreenScope(SettingsViewModel viewModel, ScrollbarHost services) {
        this.viewModel = viewModel;
        this.services = services;
    }

    public SettingsViewModel getViewModel() {
        return this.viewModel;
    }

    public SettingsScreen getRoot() {
        if (this.root == null) {
            this.root = new SettingsScreen(this.services);
        }
        return this.root;
    }

    /**
     * The node that key names. Throws IllegalArgumentException when no node has that name.
     */
    public ScreenKey get(ScreenKey.Named key) {
        SettingsScreen root = this.getRoot();
        if ("root".equals(key.name)) {
            return root;
        }
        SettingsNode node = find(root, key.name);
        if (node == null) {
            throw new IllegalArgumentException("No settings screen " + key.name);
        }
        return node;
    }

    /**
     * The page of the node params name, made for host.
     */
    public SettingsPage create(SettingsView host, SettingsPage.Params params) {
        return params.factory.create(host, params);
    }

    // Depth first, the node itself before its children.
    private static SettingsNode find(SettingsNode node, String key) {
        if (key.equals(node.key)) {
            return node;
        }
        List<SettingsNode> children = node.getChildren();
        for (SettingsNode child : children) {
            SettingsNode found = find(child, key);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
