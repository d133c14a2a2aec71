package app.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

import kotlin.Unit;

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
        this.context = services.context;
        this.prefs = services.preferences;
        this.remoteConfig = services.analyticsService;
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

    /**
     * A row naming the current choice under its title; a click opens a sheet of the choices
     * (labels[i] for values[i]), and picking another one hands its value to onChosen and lists
     * page's rows again.
     */
    public final PreferenceItem choice(final SettingsPage page, String key, final int titleRes, final int current,
                                       final int[] values, final CharSequence[] labels, final ChoiceListener onChosen) {
        PreferenceItem item = new PreferenceItem(key);
        item.titleRes = titleRes;
        for (int i = 0; i < values.length; i++) {
            if (values[i] == current) {
                item.summary = labels[i];
            }
        }
        item.clickListener = (row, holder) -> {
            final View view = holder.view;
            this.services.dialogManager.<Integer>enqueue(false, builder -> {
                builder.setTitle(titleRes);
                for (int i = 0; i < values.length; i++) {
                    BottomSheet.Builder.addRadioButtonDefault(builder, values[i], 0, labels[i], 0, null, null, null, values[i] == current, 56, null);
                }
                // The sheet reports the choice held when it opened too; only another one counts.
                BottomSheet.Builder.selectionListenerDefault(builder, false, false, (kotlin.jvm.functions.Function1<Collection<Integer>, Unit>) selected -> {
                    Integer chosen = selected.isEmpty() ? null : selected.iterator().next();
                    if (chosen != null && chosen != current) {
                        this.services.dialogManager.dismiss(false);
                        onChosen.onChosen(chosen, view);
                        page.refresh();
                    }
                    return Unit.INSTANCE;
                }, 3, null);
                return Unit.INSTANCE;
            });
            return false;
        };
        return item;
    }

    public interface ChoiceListener {
        void onChosen(int value, View view);
    }
}
