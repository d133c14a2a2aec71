package app.core;

import android.graphics.Color;

import androidx.core.graphics.ColorUtils;

/**
 * Adjusts a colour until it stands out enough against a background.
 */
public final class ContrastHelper {
    private ContrastHelper() {
    }

    /**
     * Returns the colour, made opaque and darkened (or lightened when darken is false) in small
     * steps until its contrast ratio against the background reaches minRatio. A transparent colour
     * stays transparent.
     */
    public static int ensureContrast(int color, int background, boolean darken, double minRatio) {
        if (Color.alpha(color) == 0) {
            return color;
        }
        int opaque = ColorUtils.setAlphaComponent(color, 255);
        int target = darken ? Color.BLACK : Color.WHITE;
        int bg = ColorUtils.setAlphaComponent(background, 255);
        int result = opaque;
        for (int step = 1; step <= 20 && ColorUtils.calculateContrast(result, bg) < minRatio; step++) {
            result = ColorUtils.blendARGB(opaque, target, step / 20f);
        }
        return result;
    }
}
