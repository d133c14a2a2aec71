package app.core;

import dralalio.launcher.R;

/**
 * Settings > General: how the home screen reacts and what the app may record.
 */
public final class GeneralSection extends SettingsNode {

    public GeneralSection(ScrollbarHost services) {
        super(services, "KEY_SCREEN_GENERAL");
    }

    @Override
    public PreferenceScreenModel buildPreferenceScreen(PreferenceScreenModel.Builder parent) {
        PreferenceScreenModel.Builder builder = new PreferenceScreenModel.Builder(parent.owner, this.key);
        builder.title = this.context.getText(R.string.pref_general);
        builder.summary = this.context.getText(R.string.pref_general_summary);
        builder.iconRes = R.drawable.ic_settings_24dp;
        builder.addPreference(new HomeSearchPreference(SearchServicesKt.getSearchIntegration(this.services)));
        builder.addPreference(PreferenceItem.toggle(this.prefs, "dralalio.launcher.key.PRESS_HOME_TO_SEARCH", false, R.string.pref_press_home_to_search, R.string.pref_press_home_to_search_summary));
        builder.addPreference(PreferenceItem.toggle(this.prefs, "dralalio.launcher.key.BATCH_SILENT_NOTIFICATIONS", false, R.string.pref_batch_silent_notifications, R.string.pref_batch_silent_notifications_summary));
        builder.addPreference(PreferenceItem.toggle(this.prefs, "dralalio.launcher.key.ANALYTICS", false, R.string.pref_analytics, R.string.pref_analytics_summary));
        PreferenceScreenModel screen = builder.build();
        parent.addScreen(screen);
        return screen;
    }
}
