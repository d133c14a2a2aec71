/*
 * Turns a colour resource id into an ARGB int through ContextCompat.getColor; resolve and
 * resolveColor return the same value.
 */
package app.core;

import android.content.Context;

import androidx.core.content.ContextCompat;

/**
 * Colours from resources, for the context's theme.
 */
public final class ColorResolver {
    public static final ColorResolver INSTANCE = new ColorResolver();

    private ColorResolver() {
    }

    public static int resolveColor(Context context, int colorRes) {
        return ContextCompat.getColor(context, colorRes);
    }

    /**
     * Same as resolveColor, under the shorter name.
     */
    public static int resolve(Context context, int colorRes) {
        return resolveColor(context, colorRes);
    }
}
