/*
 * Read-only shortcut record built from stored values that implements SingleShortcut. Only a few of
 * its getters work: install time, package name, label, row id and hidden state come from
 * constructor fields, and the class name is resolved by SingleShortcut.LabelResolver. Every other
 * getter throws UnsupportedOperationException.
 */
package app.core;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.Drawable;

import java.util.Set;

public final class ShortcutItem implements SingleShortcut {
    public final int flags;
    public final long itemId;
    public final String intentUri;
    public final String shortLabel;
    public final long rowId;

    /**
     * The id argument is kept as rowId and returned by getRowId.
     */
    public ShortcutItem(int userId, String label, long itemId, String intentUri, long id, int flags) {
        this.shortLabel = label;
        this.itemId = itemId;
        this.intentUri = intentUri;
        this.rowId = id;
        this.flags = flags;
    }

    @Override
    public long getInstallTime() {
        // The install time is the itemId passed to the constructor.
        return itemId;
    }

    @Override
    public String getPackageName() {
        // The package name is the intentUri passed to the constructor.
        return intentUri;
    }

    @Override
    public Drawable getIcon(int density) {
        // This getter and the other throwing ones fail on every call, so callers may only use the
        // getters backed by fields.
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean isSystemApp() {
        throw new UnsupportedOperationException();
    }

    @Override
    public Intent[] getIntents() {
        throw new UnsupportedOperationException();
    }

    @Override
    public ComponentName getComponentName() {
        throw new UnsupportedOperationException();
    }

    @Override
    public CharSequence getTitle() {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean isVisible() {
        throw new UnsupportedOperationException();
    }

    @Override
    public int getUserId() {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean isEnabled() {
        throw new UnsupportedOperationException();
    }

    @Override
    public String getLabel() {
        return shortLabel;
    }

    @Override
    public long getRowId() {
        return rowId;
    }

    @Override
    public String getClassName() {
        // Not stored; LabelResolver computes it from this instance on each call.
        return SingleShortcut.LabelResolver.resolveLabel(this);
    }

    @Override
    public CharSequence getSummary() {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean isLocked() {
        throw new UnsupportedOperationException();
    }

    @Override
    public Set<String> getCategories() {
        throw new UnsupportedOperationException();
    }

    @Override
    public CharSequence getLabelText() {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean isHidden() {
        // Bit value 2 of flags marks the item hidden: flags 3 gives true, flags 1 gives false.
        return (flags & 2) == 2;
    }
}
