/*
 * Passes each colour operation unchanged to androidx ColorUtils; that class has the same simple
 * name as this one, so each call spells out its full package.
 */
package app.core;

/** The colour maths NotificationSnapshot calls, done by androidx ColorUtils. */
public final class ColorUtils {
    private ColorUtils() {
    }

    /**
     * Result of drawing foreground over background at the foreground's alpha.
     */
    public static int compositeColors(int foreground, int background) {
        return androidx.core.graphics.ColorUtils.compositeColors(foreground, background);
    }

    public static int setAlphaComponent(int color, int alpha) {
        return androidx.core.graphics.ColorUtils.setAlphaComponent(color, alpha);
    }

    /**
     * Relative luminance, from 0 for black to 1 for white.
     */
    public static double luminance(int color) {
        return androidx.core.graphics.ColorUtils.calculateLuminance(color);
    }

    /**
     * outLab needs room for three values: L, a and b.
     */
    public static void colorToLab(int color, double[] outLab) {
        androidx.core.graphics.ColorUtils.colorToLAB(color, outLab);
    }

    public static int labToColor(double l, double a, double b) {
        return androidx.core.graphics.ColorUtils.LABToColor(l, a, b);
    }
}
