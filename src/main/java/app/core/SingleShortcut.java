package app.core;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.Drawable;

import java.util.Set;

public interface SingleShortcut {
    /**
     * Row ID.
     */
    long getRowId();

    /**
     * Package this is associated with.
     */
    String getPackageName();

    /**
     * Class name this is associated with.
     */
    String getClassName();

    /**
     * Component name.
     */
    ComponentName getComponentName();

    /**
     * User ID this belongs to.
     */
    int getUserId();

    /**
     * Whether this is from system application.
     */
    boolean isSystemApp();

    /**
     * Shortcut title.
     */
    CharSequence getTitle();

    /**
     * Shortcut intents.
     */
    Intent[] getIntents();

    CharSequence getSummary();

    CharSequence getLabelText();

    /**
     * Picks the display label for a shortcut and never returns null, so callers can use the result
     * without a null check.
     */
    final class LabelResolver {
        // Label text first, then the title, else an empty string.
        public static String resolveLabel(SingleShortcut shortcut) {
            CharSequence labelText = shortcut.getLabelText();
            String label = labelText == null ? null : labelText.toString();
            // Only a null label text falls through to the title. An empty but non-null label text
            // is returned as the empty string.
            if (label == null) {
                CharSequence title = shortcut.getTitle();
                label = title == null ? null : title.toString();
                // Both sources are null here. An empty string is returned instead of null.
                if (label == null)
                    label = "";
            }
            return label;
        }
    }

    String getLabel();

    /**
     * Install time.
     */
    long getInstallTime();

    /**
     * Whether shortcut is enabled.
     */
    boolean isEnabled();

    /**
     * Whether shortcut is visible.
     */
    boolean isVisible();

    /**
     * Whether shortcut is hidden.
     */
    boolean isHidden();

    /**
     * Whether shortcut is locked.
     */
    boolean isLocked();

    /**
     * Categories.
     */
    Set<String> getCategories();

    /**
     * Shortcut icon.
     */
    Drawable getIcon(int density);
}
