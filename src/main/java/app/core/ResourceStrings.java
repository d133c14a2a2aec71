package app.core;

import android.content.Context;

/**
 * Joins two texts with a separator format such as "%1$s\n%2$s".
 */
public final class ResourceStrings {
    private ResourceStrings() {
    }

    /**
     * Formats separatorRes with the first and the second text; each is the given text, or the
     * string of its resource when the text is null. Bit 2 of mask leaves firstRes at 0, bit 16
     * second at null.
     */
    public static String concat(Context context, int separatorRes, int firstRes, int secondRes, String first, Object second, int mask) {
        if ((mask & 2) != 0) {
            firstRes = 0;
        }
        if ((mask & 16) != 0) {
            second = null;
        }
        Object firstText = first != null ? first : context.getString(firstRes);
        Object secondText = second != null ? second : context.getString(secondRes);
        return context.getString(separatorRes, firstText, secondText);
    }
}
