package app.core;

import dralalio.launcher.R;

/**
 * The pro part of the first settings screen, listed in place: asking Play again for purchases
 * made before.
 */
public final class ProSection extends SettingsNode {

    public ProSection(ScrollbarHost services) {
        super(services, "KEY_SECTION_PRO");
    }

    @Override
    public PreferenceScreenModel buildPreferenceScreen(PreferenceScreenModel.Builder parent) {
        PreferenceScreenModel.Builder builder = new PreferenceScreenModel.Builder(parent.owner, this.key);
        builder.title = this.context.getText(R.string.pref_category_pro);
        builder.isNested = false;
        PreferenceItem restoreItem = new PreferenceItem("KEY_RESTORE_PURCHASES");
        restoreItem.titleRes = R.string.pref_restore_purchases;
        restoreItem.summaryRes = R.string.pref_restore_purchases_summary;
        restoreItem.iconRes = R.drawable.ic_pro_upgrade;
        restoreItem.clickListener = new PreferenceItem.OnClickListener() {
            @Override
            public final boolean onClick(PreferenceItem item, PreferenceListAdapter.ItemHolder holder) {
                // The check runs in the background; a purchase found turns pro on, and the
                // screen shows it the next time it is built.
                ProSection.this.services.billingInfo.update(true);
                return false;
            }
        };
        builder.addPreference(restoreItem);
        PreferenceScreenModel screen = builder.build();
        parent.addScreen(screen);
        return screen;
    }
}
