package app.core;

import dralalio.launcher.R;

/**
 * Settings > Customize: what the home screen's top card shows, and the labels of the home
 * screen's apps.
 */
public final class CustomizeSection extends SettingsNode {

    public CustomizeSection(ScrollbarHost services) {
        super(services, "KEY_SCREEN_CUSTOMIZE");
    }

    @Override
    public PreferenceScreenModel buildPreferenceScreen(PreferenceScreenModel.Builder parent) {
        PreferenceScreenModel.Builder builder = new PreferenceScreenModel.Builder(parent.owner, this.key);
        builder.title = this.context.getText(R.string.pref_customize);
        builder.summary = this.context.getText(R.string.pref_customize_summary);
        builder.iconRes = R.drawable.ic_light_bulb_24dp;
        // The defaults are those the home screen reads these keys with.
        builder.addPreference(PreferenceItem.toggle(this.prefs, "dralalio.launcher.key.SHOW_CLOCK", true, R.string.pref_show_clock, 0));
        builder.addPreference(PreferenceItem.toggle(this.prefs, "dralalio.launcher.key.SHOW_CALENDAR", true, R.string.pref_show_calendar, 0));
        builder.addPreference(PreferenceItem.toggle(this.prefs, "dralalio.launcher.key.SHOW_MEDIA_PLAYER", true, R.string.pref_show_media_player, 0));
        builder.addPreference(PreferenceItem.toggle(this.prefs, "dralalio.launcher.key.HIDE_DESKTOP_LABELS", false, R.string.pref_hide_labels, 0));
        PreferenceScreenModel screen = builder.build();
        parent.addScreen(screen);
        return screen;
    }
}
