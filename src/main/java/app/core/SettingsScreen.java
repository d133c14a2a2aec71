/*
 * Root settings node that creates the general, customize, pro and help sections and exposes them
 * as its children. When built, it makes a nested screen builder keyed by this node. It adds the
 * general and customize sections, then an optional usage-stats entry, the upgrade offer, a help
 * link, and finally the pro and help sections. The order of these calls is the order the entries
 * are added. The finished screen is registered with the parent builder and also returned.
 */
package app.core;

import dralalio.launcher.R;

import java.util.List;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class SettingsScreen extends SettingsNode {

    public static final Factory Companion = new Factory(null);
    public final CustomizeSection customizeSection;
    public final GeneralSection generalSection;
    public final HelpSection helpSection;
    public final ProSection proSection;
    public final List<SettingsNode> sections;

    public SettingsScreen(ScrollbarHost services) {
        super(services, "KEY_SCREEN_ROOT");
        this.generalSection = new GeneralSection(services);
        this.customizeSection = new CustomizeSection(services);
        this.proSection = new ProSection(services);
        this.helpSection = new HelpSection(services);
        // The children list is fixed at construction, so getChildren returns these same four
        // section objects every time.
        this.sections = CollectionsKt.listOf(new SettingsNode[]{this.generalSection, this.customizeSection, this.proSection, this.helpSection});
    }

    @Override
    public SettingsPage createScreen(SettingsView host, SettingsPage.Params params) {
        return new SettingsPage(host, params, 0, true, 4);
    }

    @Override
    public PreferenceScreenModel buildPreferenceScreen(PreferenceScreenModel.Builder parent) {
        PreferenceScreenModel.Builder builder = new PreferenceScreenModel.Builder(parent.owner, this.key);
        String string = this.context.getString(R.string.pref_title);
        if (!services.billingInfo.getStatus().isPro) {
            // For users without the paid status, the title is joined with the free-version name
            // through the newline concatenation resource.
            string = ResourceStrings.concat(this.context, R.string.concatenation_newline, 0, R.string.free_version_name, string, null, 18);
        }
        builder.title = string;
        builder.isNested = false;
        this.generalSection.buildPreferenceScreen(builder);
        this.customizeSection.buildPreferenceScreen(builder);
        // The yearly stats entry is only offered to users who started before the end of 2020
        if ((this.prefs.getLong("dralalio.launcher.key.FIRST_START_TIME", System.currentTimeMillis()) < 1609459199000L) && !Intrinsics.areEqual(remoteConfig.getBoolean("show_yearly_usage_stats"), Boolean.FALSE)) {
            // If the first-start time was never stored, the default is the current time, which
            // fails the cutoff and hides this entry. The remote flag hides the entry only when it
            // is exactly false; null or true keeps it.
            PreferenceItem usageStatsItem = new PreferenceItem("KEY_USAGE_STATS");
            usageStatsItem.title = this.context.getString(R.string.pref_yearly_usage_stats, Integer.valueOf(2020));
            usageStatsItem.iconRes = R.drawable.ic_fireworks_24dp;
            usageStatsItem.clickListener = new PreferenceItem.OnClickListener() {
                @Override
                public final boolean onClick(PreferenceItem item, PreferenceListAdapter.ItemHolder holder) {
                    UsageStatsHandler handler = new UsageStatsHandler(SettingsScreen.this.services);
                    // Tapping the entry starts the usage stats task through a coroutine with a
                    // fresh handler, without blocking the click.
                    CoroutineLauncher.launch(SettingsScreen.this.services, null, null, new UsageStatsTask(handler, null), 3, null);
                    return false;
                }
            };
            builder.addPreference(usageStatsItem);
        }
        PreferenceItem proItem = new PreferenceItem("KEY_NIAGARA_PRO");
        // The offer is fetched once while the screen is built. Its title, summary and click action
        // stay fixed until the screen is rebuilt.
        final FeatureManager.FeatureInfo offer = services.billingInfo.getOffer(true, CoroutineScopeProvider.SETTINGS);
        proItem.title = offer.title;
        proItem.summary = offer.summary;
        proItem.iconRes = R.drawable.ic_niagara_outlined_with_spark;
        proItem.clickListener = new PreferenceItem.OnClickListener() {
            @Override
            public final boolean onClick(PreferenceItem item, PreferenceListAdapter.ItemHolder holder) {
                offer.onClick(holder.view);
                return false;
            }
        };
        builder.addPreference(proItem);
        PreferenceItem helpItem = new PreferenceItem("KEY_HELP");
        helpItem.titleRes = R.string.RBMODS;
        helpItem.iconRes = R.drawable.ic_help_24dp;
        helpItem.clickListener = new PreferenceItem.OnClickListener() {
            @Override
            public final boolean onClick(PreferenceItem item, PreferenceListAdapter.ItemHolder holder) {
                // The analytics event is logged before the external page is opened.
                Analytics.logEvent(SettingsScreen.this.services.analytics, "pref_help", null, 2);
                ExternalLinks.openUrl(SettingsScreen.this.context, "https://t.me/examplechannel");
                return false;
            }
        };
        builder.addPreference(helpItem);
        this.proSection.buildPreferenceScreen(builder);
        this.helpSection.buildPreferenceScreen(builder);
        // The screen must be built before it is added to the parent, which receives the same
        // object this method returns.
        PreferenceScreenModel screen = builder.build();
        parent.addScreen(screen);
        return screen;
    }

    @Override
    public String getSummary() {
        return null;
    }

    @Override
    public List<SettingsNode> getChildren() {
        return this.sections;
    }

    public static final class Factory {
        public Factory(DefaultConstructorMarker marker) {
        }
    }
}
