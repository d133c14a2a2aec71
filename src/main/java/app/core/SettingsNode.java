package app.core;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Collections;
import java.util.List;

/**
 * One node of the settings tree: a screen or a section of one, under a key unique in the tree.
 * It fills a preference screen when a page shows it and may have nodes of its own below it.
 */
public abstract class SettingsNode implements ScreenKey {
    public final ScrollbarHost services;
    public final Context context;
    public final SharedPreferences prefs;
    public final AnalyticsService remoteConfig;
    public final String key;

    public SettingsNode(ScrollbarHost services, String key) {
        this.services = services;
        this.context = ((AppDependencies) services).context;
        this.prefs = ((AppDependencies) services).preferences;
        this.remoteConfig = ((AppDependencies) services).analyticsService;
        this.key = key;
    }

    /**
     * The page that shows this node; by default a page with a back arrow.
     */
    public SettingsPage createScreen(SettingsView host, SettingsPage.Params params) {
        return new SettingsPage(host, params, 0, false, 4);
    }

    @Override
    public final SettingsPage create(SettingsView host, SettingsPage.Params params) {
        return this.createScreen(host, params);
    }

    @Override
    public abstract PreferenceScreenModel buildPreferenceScreen(PreferenceScreenModel.Builder parent);

    /**
     * The line shown under the node's title where it is listed; null for none.
     */
    public String getSummary() {
        return null;
    }

    /**
     * The nodes right below this one.
     */
    public List<SettingsNode> getChildren() {
        return Collections.emptyList();
    }
}
