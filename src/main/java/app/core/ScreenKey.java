package app.core;

import android.app.Activity;

/**
 * A settings node as the pages see it: something a page can be made for, and that fills a page's
 * preference list.
 */
public interface ScreenKey {
    /**
     * The page that shows this node in host, shown at once.
     */
    SettingsPage create(SettingsView host, SettingsPage.Params params);

    /**
     * Builds this node's screen of preferences and adds it to parent.
     */
    PreferenceScreenModel buildPreferenceScreen(PreferenceScreenModel.Builder parent);

    /**
     * A node asked for by name: "root" is the top of the settings, any other name the key of a
     * node under it. ScreenScope.get looks it up.
     */
    final class Named {
        public final Activity activity;
        public final String name;

        public Named(Activity activity, String name) {
            this.activity = activity;
            this.name = name;
        }
    }
}
