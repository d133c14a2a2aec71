package app.core;

import android.content.pm.PackageManager;

import dralalio.launcher.R;

/**
 * The about part of the first settings screen, listed in place: the installed version.
 */
public final class HelpSection extends SettingsNode {

    public HelpSection(ScrollbarHost services) {
        super(services, "KEY_SECTION_HELP");
    }

    @Override
    public PreferenceScreenModel buildPreferenceScreen(PreferenceScreenModel.Builder parent) {
        PreferenceScreenModel.Builder builder = new PreferenceScreenModel.Builder(parent.owner, this.key);
        builder.title = this.context.getText(R.string.pref_category_about);
        builder.isNested = false;
        PreferenceItem versionItem = new PreferenceItem("KEY_VERSION");
        versionItem.titleRes = R.string.pref_version;
        versionItem.summary = this.getVersionName();
        builder.addPreference(versionItem);
        PreferenceScreenModel screen = builder.build();
        parent.addScreen(screen);
        return screen;
    }

    // The version name of the installed package; null when the package manager has none.
    private String getVersionName() {
        try {
            return this.context.getPackageManager().getPackageInfo(this.context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
