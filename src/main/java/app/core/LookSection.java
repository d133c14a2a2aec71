/*
 * Builds the model of the Look settings screen as a list of rows, and the bus that tells its
 * preview about changes. Each choice handler stores or applies its value through IconShapeManager
 * or WallpaperTheme. Only after that does it call lookChanges.notifyChanged(), so listeners read
 * the new state. The icon pack choice maps list positions to packs, with 0 as none. The built
 * screen is added to the parent builder and returned.
 */
package app.core;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import dralalio.launcher.R;
import dralalio.launcher.dialog.DialogManager;

/**
 * Settings > Customize > Look: the icons' shape, size and pack, the colours of the home screen's
 * sheets and text, and its font. Its page (LookSettingsScreen) shows a home tile drawn with the
 * current choices above the rows; lookChanges tells that preview when a choice changed.
 */
public final class LookSection extends SettingsNode {
    /**
     * One instance per section, shared by the preview and every handler below.
     */
    public final Changes lookChanges = new Changes();

    public LookSection(ScrollbarHost services) {
        super(services, "KEY_SCREEN_LOOK");
    }

    @Override
    public SettingsPage createScreen(SettingsView host, SettingsPage.Params params) {
        return new LookSettingsScreen(host, params);
    }

    @Override
    public PreferenceScreenModel buildPreferenceScreen(PreferenceScreenModel.Builder parent) {
        // The screen gets its own builder under this section's key, owned by the parent's page.
        PreferenceScreenModel.Builder builder = new PreferenceScreenModel.Builder(parent.owner, this.key);
        builder.title = this.context.getText(R.string.pref_look);
        builder.summary = this.context.getText(R.string.pref_look_summary);
        builder.iconRes = R.drawable.ic_circle_small_24dp;
        final SettingsPage page = parent.owner;
        final IconShapeManager icons = this.services.iconShapeManager;
        final WallpaperTheme theme = this.services.wallpaperTheme;
        // Values 1 to 4 and their labels are built from the same array, so label i names value i.
        builder.addPreference(choice(page, "dralalio.launcher.key.ICON_SHAPE", R.string.pref_icon_shape, icons.getIconShape(),
                new int[]{1, 2, 3, 4}, labels(icons, new int[]{1, 2, 3, 4}, 0), (value, view) -> {
                    PrefsWriter.putInt(this.prefs, "dralalio.launcher.key.ICON_SHAPE", value);
                    // setShapePath is given no value, so the preference has to be written first.
                    icons.setShapePath(this.services, false);
                    this.lookChanges.notifyChanged();
                }));
        PreferenceItem reshape = PreferenceItem.toggle(this.prefs, "dralalio.launcher.key.RESHAPE_NON_ADAPTIVE_ICONS", true, R.string.pref_reshape_icons, R.string.pref_reshape_icons_summary);
        reshape.clickListener = (item, holder) -> {
            // The cache is cleared on every click, whether reshaping turns on or off, so icons are
            // drawn again.
            icons.getIconCache().clear();
            this.lookChanges.notifyChanged();
            return true;
        };
        builder.addPreference(reshape);
        // The size types run from -1 to 6. Their labels are the sizes each type gives, in dp.
        int[] sizes = new int[]{-1, 0, 1, 2, 3, 4, 5, 6};
        // The current size type is read straight from the preferences, falling back to the
        // resource default.
        builder.addPreference(choice(page, "dralalio.launcher.key.ICON_SIZE_TYPE", R.string.pref_icon_size,
                this.prefs.getInt("dralalio.launcher.key.ICON_SIZE_TYPE", this.context.getResources().getInteger(R.integer.default_icon_size_type)),
                sizes, labels(icons, sizes, 1), (value, view) -> {
                    // Unlike the shape, the value goes to setIconSizeType itself.
                    icons.setIconSizeType(this.services, value);
                    this.lookChanges.notifyChanged();
                }));
        // Icon packs by their place in the list, 0 for none; a pack for Pro only offers Pro to
        // everyone else instead.
        final List<IconPackInfo> packs = icons.getIconPacks();
        // Both arrays are one longer than the pack list, with slot 0 for none. Two packs A and B
        // give indexes {0, 1, 2} and labels {none, A, B}.
        int[] packIndexes = new int[packs.size() + 1];
        CharSequence[] packLabels = new CharSequence[packs.size() + 1];
        packLabels[0] = this.context.getText(R.string.icon_pack_none);
        int currentPack = 0;
        for (int i = 0; i < packs.size(); i++) {
            packIndexes[i + 1] = i + 1;
            packLabels[i + 1] = packs.get(i).label;
            // The current pack is found by package name. With no match, the selection stays at 0,
            // none.
            if (packs.get(i).packageName.equals(icons.getIconPackPackage())) {
                currentPack = i + 1;
            }
        }
        builder.addPreference(choice(page, "dralalio.launcher.key.ICON_PACK_PACKAGE", R.string.pref_icon_pack, currentPack,
                packIndexes, packLabels, (value, view) -> {
                    // value - 1 undoes the shift of one; 0 gives null, which clears the pack.
                    IconPackInfo pack = value == 0 ? null : packs.get(value - 1);
                    // Returns before setIconPack, so nothing is applied and the preview is not
                    // told.
                    if (pack != null && pack.isProOnly && !this.services.features.getStatus().isPro) {
                        this.services.features.showUpgrade(view, CoroutineScopeProvider.SETTINGS);
                        return;
                    }
                    icons.setIconPack(this.services, pack);
                    this.lookChanges.notifyChanged();
                }));
        // The colours of the sheets over home and of the text on it.
        builder.addPreference(choice(page, "dralalio.launcher.key.DARK_BACKGROUND_MODE", R.string.pref_background_color, theme.getDarkBackgroundMode(),
                new int[]{0, 1, 2, 3}, new CharSequence[]{theme.getBackgroundColorName(0), theme.getBackgroundColorName(1),
                        theme.getBackgroundColorName(2), theme.getBackgroundColorName(3)}, (value, view) -> {
                    // The mode is written before onThemeChanged so the theme recolours from it.
                    PrefsWriter.putInt(this.prefs, "dralalio.launcher.key.DARK_BACKGROUND_MODE", value);
                    theme.onThemeChanged();
                    this.lookChanges.notifyChanged();
                }));
        builder.addPreference(choice(page, "dralalio.launcher.key.DARK_TEXT_MODE", R.string.pref_text_color, theme.getDarkTextMode(),
                new int[]{0, 1, 2}, new CharSequence[]{theme.getTextColorName(0), theme.getTextColorName(1), theme.getTextColorName(2)},
                (value, view) -> {
                    PrefsWriter.putInt(this.prefs, "dralalio.launcher.key.DARK_TEXT_MODE", value);
                    theme.onThemeChanged();
                    this.lookChanges.notifyChanged();
                }));
        PreferenceItem black = PreferenceItem.toggle(this.prefs, "dralalio.launcher.key.USE_BLACK_AS_DARK_THEME", false, R.string.pref_black_theme, 0);
        // The settings take it the next time their window is made.
        black.clickListener = (item, holder) -> {
            // Only the theme is told; the preview is not notified.
            theme.onThemeChanged();
            return false;
        };
        builder.addPreference(black);
        PreferenceItem font = new PreferenceItem(TileStyleHolder.KEY);
        font.titleRes = R.string.font_hybrid_mode;
        font.clickListener = (item, holder) -> {
            // The font row has no value of its own; a click opens the hybrid font dialog through
            // the dialog manager.
            DialogManager.show(this.services.dialogManager, true, false, new HybridFontModeInitializer(this.services, this.services.tileStyle), 0);
            return false;
        };
        builder.addPreference(font);
        PreferenceScreenModel screen = builder.build();
        parent.addScreen(screen);
        return screen;
    }

    // The shapes' names (kind 0), or the sizes in dp (kind 1)
    private CharSequence[] labels(IconShapeManager icons, int[] values, int kind) {
        CharSequence[] labels = new CharSequence[values.length];
        for (int i = 0; i < values.length; i++) {
            // For kind 1, the size in pixels is divided by density and rounded: 132 px at density
            // 2.75 shows as 48 dp.
            labels[i] = kind == 0 ? this.context.getText(icons.shapeLabelRes(values[i]))
                    : this.context.getString(R.string.icon_size_dp, Math.round(icons.iconSizeFromType(values[i]) / this.context.getResources().getDisplayMetrics().density));
        }
        return labels;
    }

    /**
     * Who hears that a look choice changed: the page's preview while it shows.
     */
    public static final class Changes {
        /**
         * Copy-on-write, so a listener can remove itself while notifyChanged runs.
         */
        public final List<Runnable> listeners = new CopyOnWriteArrayList<>();

        public void addListener(Runnable listener) {
            listeners.add(listener);
        }

        public void removeListener(Runnable listener) {
            listeners.remove(listener);
        }

        public void notifyChanged() {
            // Runs on the caller's thread over a snapshot. A listener added during this pass is
            // first called on the next one.
            for (Runnable listener : listeners) {
                listener.run();
            }
        }
    }
}
