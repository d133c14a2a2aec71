package app.core;

import android.graphics.Color;

import androidx.core.graphics.ColorUtils;

import kotlin.jvm.internal.DefaultConstructorMarker;

/** Picks avatar text colours that stay readable on the avatar's background. */
public final class AvatarPalette {
    public static final Companion Companion = new Companion(null);

    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
        }

        /**
         * color when it reaches minContrast against background; otherwise black (preferDark) or
         * white, whichever is asked for.
         */
        public final int pick(int color, int background, boolean preferDark, double minContrast) {
            int opaque = ColorUtils.setAlphaComponent(background, 255);
            if (ColorUtils.calculateContrast(color, opaque) >= minContrast) {
                return color;
            }
            return preferDark ? Color.BLACK : Color.WHITE;
        }
    }
}
