/*
 * Immutable value describing an icon pack by package name, label and a pro-only flag, with equals,
 * hashCode and toString over those three fields in that order.
 */
package app.core;

import kotlin.jvm.internal.Intrinsics;

public final class IconPackInfo {

    public final String packageName;
    public final String label;
    public final boolean isProOnly;

    public IconPackInfo(
            String packageName,
            String label,
            boolean isProOnly
    ) {
        this.packageName = packageName;
        this.label = label;
        this.isProOnly = isProOnly;
    }

    // Bit 4 of the mask makes isProOnly fall back to false.
    public IconPackInfo(
            String packageName,
            String label,
            boolean isProOnly,
            int mask
    ) {
        // Only the 4 bit is tested: a mask such as 4 or 6 with isProOnly true stores false, while
        // a mask such as 0 or 3 keeps the argument.
        boolean proOnly = (mask & 4) != 0 ? false : isProOnly;
        this.packageName = packageName;
        this.label = label;
        this.isProOnly = proOnly;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof IconPackInfo)) {
            return false;
        }
        IconPackInfo other = (IconPackInfo)obj;
        // Names compare through Intrinsics.areEqual, so two null package names or two null labels
        // count as equal.
        if (!Intrinsics.areEqual(packageName, other.packageName)) {
            return false;
        }
        if (!Intrinsics.areEqual(label, other.label)) {
            return false;
        }
        if (isProOnly != other.isProOnly) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Multiplier 31, combined in equals order. packageName must be non-null here, although
        // equals accepts null through Intrinsics.areEqual.
        int result = packageName.hashCode() * 0x1f;
        result = (result + label.hashCode()) * 0x1f;
        // With equal package names and labels the base is the same, and isProOnly adds 1, so the
        // two flag values give hashes exactly 1 apart.
        return result + (isProOnly ? 1 : 0);
    }

    @Override
    public String toString() {
        return new StringBuilder("IconPackInfo(packageName=").append(
            packageName
        ).append(", label=").append(label).append(", isProOnly=").append(
            isProOnly
        ).append(')').toString();
    }

}
