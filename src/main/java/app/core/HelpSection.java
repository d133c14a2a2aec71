package app.core;

import android.content.pm.PackageManager;

import dralalio.launcher.R;

/**
 * The about part of the first settings screen, listed in place: the installed version and the
 * credits.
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
        // The credits are a page of the home screen.
        PreferenceItem creditsItem = new PreferenceItem("KEY_CREDITS");
        creditsItem.titleRes = R.string.pref_credits;
        creditsItem.clickListener = (item, holder) -> {
            this.services.navigator.navigate((long) HomeTarget.CREDITS.ordinal(), true);
            return false;
        };
        builder.addPreference(creditsItem);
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
