package app.core;

import androidx.lifecycle.Observer;

/**
 * A media row that follows the wallpaper palette: it is registered as an observer of the palette
 * and hears each new one through onPaletteLoaded.
 */
public interface PaletteListener extends Observer<WallpaperPalette> {
    void onPaletteLoaded(WallpaperPalette palette);

    /**
     * The kind of media row (0: the controls of a playing session).
     */
    int getViewType();

    @Override
    default void onChanged(WallpaperPalette palette) {
        onPaletteLoaded(palette);
    }
}
