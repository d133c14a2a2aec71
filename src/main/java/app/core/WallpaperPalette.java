package app.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;

import dralalio.launcher.R;

import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * Colors taken from the wallpaper: its primary color, the text colors readable on it and a
 * background color of the same tone.
 */
public final class WallpaperPalette {
	public static final Factory Companion = new Factory(null);

	public final int primaryColor;
	/** The colour drawn on the primary colour: the title text colour. */
	public final int secondaryColor;
	public final int titleTextColor;
	public final int bodyTextColor;
	public final int backgroundColor;

	public WallpaperPalette(int primaryColor, int titleTextColor, int bodyTextColor, int backgroundColor,
							DefaultConstructorMarker marker) {
		this.primaryColor = primaryColor;
		this.secondaryColor = titleTextColor;
		this.titleTextColor = titleTextColor;
		this.bodyTextColor = bodyTextColor;
		this.backgroundColor = backgroundColor;
	}

	/**
	 * Writes the four colors under the keys WallpaperTheme reads them from.
	 */
	public final void save(SharedPreferences.Editor editor) {
		editor.putInt("dralalio.launcher.key.WALLPAPER_PRIMARY_COLOR", primaryColor);
		editor.putInt("dralalio.launcher.key.WALLPAPER_PRIMARY_TITLE_TEXT_COLOR", titleTextColor);
		editor.putInt("dralalio.launcher.key.WALLPAPER_PRIMARY_BODY_TEXT_COLOR", bodyTextColor);
		editor.putInt("dralalio.launcher.key.WALLPAPER_COLOR_PRIMARY_BACKGROUND", backgroundColor);
	}

	@Override
	public boolean equals(Object other) {
		if (this == other) return true;
		if (!(other instanceof WallpaperPalette)) return false;
		WallpaperPalette that = (WallpaperPalette) other;
		return primaryColor == that.primaryColor && titleTextColor == that.titleTextColor
				&& bodyTextColor == that.bodyTextColor && backgroundColor == that.backgroundColor;
	}

	@Override
	public int hashCode() {
		return ((primaryColor * 31 + titleTextColor) * 31 + bodyTextColor) * 31 + backgroundColor;
	}

	public static final class Factory {
		public Factory(DefaultConstructorMarker marker) {
		}

		/**
		 * The palette used while no wallpaper color is known.
		 */
		public final WallpaperPalette defaultPalette(Context context) {
			return new WallpaperPalette(
					ContextCompat.getColor(context, R.color.wallpaper_default_primary),
					ContextCompat.getColor(context, R.color.wallpaper_default_title_text),
					ContextCompat.getColor(context, R.color.wallpaper_default_body_text),
					ContextCompat.getColor(context, R.color.wallpaper_default_background),
					null);
		}

		/**
		 * Derives the text and background colors from a primary color: white text on dark colors,
		 * black text on light ones, body text at 70% of the title's opacity, and a background 40%
		 * darker than the primary color. A transparent color gives no palette.
		 */
		public final WallpaperPalette fromWallpaper(Context context, int primaryColor) {
			if (Color.alpha(primaryColor) == 0) {
				return null;
			}
			int opaque = ColorUtils.setAlphaComponent(primaryColor, 255);
			int titleText = ColorUtils.calculateLuminance(opaque) < 0.5 ? Color.WHITE : Color.BLACK;
			int bodyText = ColorUtils.setAlphaComponent(titleText, 179);
			int background = ColorUtils.blendARGB(opaque, Color.BLACK, 0.4f);
			return new WallpaperPalette(opaque, titleText, bodyText, background, null);
		}
	}
}
