package app.core;

import android.content.SharedPreferences;
import android.graphics.Typeface;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The hybrid font mode: when on, headers and labels use the medium sans-serif face instead of the
 * default one. Listeners hear when a changed setting is applied.
 */
public final class TileStyleHolder {
    public static final String KEY = "dralalio.launcher.key.HYBRID_FONT_MODE";

    public final AppDependencies dependencies;
    public final List<Runnable> listeners = new CopyOnWriteArrayList<>();

    public TileStyleHolder(AppDependencies dependencies) {
        this.dependencies = dependencies;
    }

    /**
     * The faces headers, labels and bold text use under the current setting; renewed by apply.
     */
    public TypefaceStyle typefaceStyle = new TypefaceStyle(Typeface.DEFAULT, Typeface.DEFAULT);

    public static final class TypefaceStyle {
        public final Typeface bodyTypeface;
        public final Typeface headlineTypeface;

        public TypefaceStyle(Typeface bodyTypeface, Typeface headlineTypeface) {
            this.bodyTypeface = bodyTypeface;
            this.headlineTypeface = headlineTypeface;
        }

        /**
         * Large text takes the headline face, other text the body face; bold makes it bold.
         */
        public Typeface getTypeface(boolean bold, boolean large) {
            Typeface face = large ? headlineTypeface : bodyTypeface;
            return bold ? Typeface.create(face, Typeface.BOLD) : face;
        }

        public Typeface create(boolean bold, boolean large) {
            return getTypeface(bold, large);
        }

        public Typeface typeface(boolean bold, boolean large) {
            return getTypeface(bold, large);
        }
    }

    public TypefaceStyle getFontProvider() {
        return typefaceStyle;
    }

    public boolean isEnabled() {
        return dependencies.preferences.getBoolean(KEY, false);
    }

    public void setEnabled(boolean enabled) {
        SharedPreferences.Editor editor = dependencies.preferences.edit();
        editor.putBoolean(KEY, enabled);
        editor.apply();
    }

    public Typeface getTypeface() {
        return isEnabled() ? Typeface.create("sans-serif-medium", Typeface.NORMAL) : Typeface.DEFAULT;
    }

    /**
     * Applies the current setting: every listener redraws with the typeface it now gets.
     */
    public void apply(ScrollbarHost host) {
        typefaceStyle = new TypefaceStyle(Typeface.DEFAULT, getTypeface());
        for (Runnable listener : listeners) {
            listener.run();
        }
    }
}
