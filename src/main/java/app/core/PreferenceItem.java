package app.core;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * One row of a preference screen: title, summary and icon, given as text or as resources, and
 * what a click does. A switch row also shows and flips a boolean preference.
 */
public class PreferenceItem {
    public final String key;
    public CharSequence title;
    public CharSequence summary;
    public int titleRes;
    public int summaryRes;
    public int iconRes;
    public OnClickListener clickListener;
    // Set for a switch row: the preferences and key of its value, and the value while unset
    public SharedPreferences switchPrefs;
    public String switchKey;
    public boolean switchDefault;
    // The screen this row is on, once added to one
    public PreferenceScreenModel page;
    // Set while a preference this row depends on holds it off
    public boolean blocked;
    // The key of the DependentPreference on the same screen that holds this row off while on
    public String dependency;

    public PreferenceItem(String key) {
        this.key = key;
    }

    /**
     * A switch row for the boolean preference prefKey.
     */
    public static PreferenceItem toggle(SharedPreferences prefs, String prefKey, boolean defaultValue, int titleRes, int summaryRes) {
        PreferenceItem item = new PreferenceItem(prefKey);
        item.switchPrefs = prefs;
        item.switchKey = prefKey;
        item.switchDefault = defaultValue;
        item.titleRes = titleRes;
        item.summaryRes = summaryRes;
        return item;
    }

    public CharSequence getTitle(Context context) {
        if (this.title != null) {
            return this.title;
        }
        return this.titleRes != 0 ? context.getText(this.titleRes) : null;
    }

    public CharSequence getSummary(Context context) {
        if (this.summary != null) {
            return this.summary;
        }
        return this.summaryRes != 0 ? context.getText(this.summaryRes) : null;
    }

    public boolean isSwitch() {
        return this.switchKey != null;
    }

    public boolean isChecked() {
        return this.switchPrefs.getBoolean(this.switchKey, this.switchDefault);
    }

    /**
     * Writes the opposite of the switch's value.
     */
    public void toggle() {
        this.switchPrefs.edit().putBoolean(this.switchKey, !this.isChecked()).apply();
    }

    /**
     * Called when the row's state changed outside a click; rows with a view of their own redraw
     * here. The list adapter draws the rest when it binds them again.
     */
    public void refresh() {
    }

    public interface OnClickListener {
        /**
         * Returns true when the row should be drawn again.
         */
        boolean onClick(PreferenceItem item, PreferenceListAdapter.ItemHolder holder);
    }
}
