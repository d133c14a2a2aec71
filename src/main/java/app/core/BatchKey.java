/*
 * A key for hash maps and sets that pairs a package name with a user: two keys are equal when both
 * parts match, and a null user matches only another null user.
 */
package app.core;

import android.os.UserHandle;

import java.util.Objects;

/**
 * Identifies the items of one package for one user.
 */
public final class BatchKey {
    public final String packageName;
    public final UserHandle user;

    public BatchKey(String packageName, UserHandle user) {
        this.packageName = packageName;
        this.user = user;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof BatchKey)) return false;
        BatchKey that = (BatchKey) other;
        // The package name is read directly, so it must not be null; the user may be null.
        return packageName.equals(that.packageName) && Objects.equals(user, that.user);
    }

    @Override
    public int hashCode() {
        return packageName.hashCode() * 31 + Objects.hashCode(user);
    }

    @Override
    public String toString() {
        return packageName + "|" + user;
    }
}
