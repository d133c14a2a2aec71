/*
 * Keeps the launcher's wallpaper-derived palette and theme flags in step with saved preferences
 * and the current wallpaper. The constructor loads a saved palette (or derives or defaults one),
 * then applies night mode and the dark-text flag from preference modes, and finally refreshes from
 * the wallpaper. saveWallpaper writes new wallpaper colours to preferences, reapplies night mode
 * or text colour only when the stored wallpaper flags change, and publishes the palette through
 * paletteState. run() re-reads the theme settings, and getThemeStyle and getDetailsTheme turn the
 * resulting flags into style resources.
 */
package app.core;

import android.app.Application;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.lifecycle.MutableLiveData;

import dralalio.launcher.R;
import dralalio.launcher.util.SwitchCaseException;

import kotlin.Unit;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public class WallpaperTheme implements Callback {
	public static final ThemeHelper Companion = new ThemeHelper(null);
	public final Context context;
	public final WallpaperManager wallpaperManager;
	public final AppDependencies owner;
	/**
	 * Observable copy of the palette, seeded with the same instance as palette so the first
	 * wallpaper update can pass the wasCurrent check in saveWallpaper.
	 */
	public final MutableLiveData<WallpaperPalette> paletteState;
	public final SharedPreferences prefs;

	/**
	 * Last palette loaded or received, which can differ from paletteState's value when that value
	 * was set elsewhere.
	 */
	public WallpaperPalette palette;
	/**
	 * Set only by applyDarkTextMode and read by getThemeStyle.
	 */
	public boolean darkText;
	public boolean useBlackAsDarkTheme;

	public WallpaperTheme(AppDependencies owner) {
		this.owner = owner;
		this.context = owner.context;
		this.prefs = owner.preferences;
		WallpaperPalette palette;

		// Zero counts as not saved, so a missing primary colour means the default palette is used.
		int primary = this.prefs.getInt("dralalio.launcher.key.WALLPAPER_PRIMARY_COLOR", 0);
		if (primary == 0) {
			palette = WallpaperPalette.Companion.defaultPalette(this.context);
		} else {
			int primaryTitleText = this.prefs.getInt("dralalio.launcher.key.WALLPAPER_PRIMARY_TITLE_TEXT_COLOR", 0);
			int primaryBodyText = this.prefs.getInt("dralalio.launcher.key.WALLPAPER_PRIMARY_BODY_TEXT_COLOR", 0);
			int colorBackground = this.prefs.getInt("dralalio.launcher.key.WALLPAPER_COLOR_PRIMARY_BACKGROUND", 0);
			// All three secondary colours must be non-zero; for example, a saved primary with a
			// zero body text colour is derived again from the primary.
			if (primaryTitleText != 0 && primaryBodyText != 0 && colorBackground != 0) {
				palette = new WallpaperPalette(
						primary,
						primaryTitleText,
						primaryBodyText,
						colorBackground,
						null
				);
			} else {
				// Stored colors are incomplete: derive them again from the primary color
				palette = WallpaperPalette.Companion.fromWallpaper(this.context, primary);
				// When derivation fails the default is used but not saved, so the next start tries
				// the stored primary again.
				if (palette == null) {
					palette = WallpaperPalette.Companion.defaultPalette(this.context);
				} else {
					// The derived palette is saved so later starts take the fast path above.
					SharedPreferences.Editor editor = this.prefs.edit();
					palette.save(editor);
					editor.apply();
				}
			}
		}

		this.palette = palette;
		this.useBlackAsDarkTheme = this.prefs.getBoolean("dralalio.launcher.key.USE_BLACK_AS_DARK_THEME", false);
		this.paletteState = new MutableLiveData<>(palette);
		this.wallpaperManager = WallpaperManager.getInstance(this.context);
		owner.closeables.add(this);
		// Both calls read preferences and useBlackAsDarkTheme is already set, so they can run
		// before the wallpaper refresh.
		this.applyNightMode();
		this.applyDarkTextMode(this.getDarkTextMode());
		// From Android 8 on no broadcast tells of a new wallpaper; its colours changing does.
		if (Platform.noWallpaperBroadcast && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
			// Colour changes call saveWallpaper with active true on the main thread, while the
			// refresh below passes false.
			this.wallpaperManager.addOnColorsChangedListener((colors, which) -> this.saveWallpaper(true), new Handler(Looper.getMainLooper()));
		}
		// The wallpaper may have changed while the launcher was not running.
		this.resetWallpaper();
	}

	/**
	 * For mode 0 the label depends on AppConfig, with systemThemeSupported taking precedence over
	 * fixedTheme; unknown modes throw.
	 */
	public final CharSequence getBackgroundColorName(int mode) {
		int resId;
		switch (mode) {
			case 0:
				if (AppConfig.systemThemeSupported) {
					resId = R.string.background_color_system;
				} else if (AppConfig.fixedTheme) {
					resId = R.string.background_color_hybrid;
				} else {
					resId = R.string.background_color_automatic;
				}
				break;
			case 1:
				resId = R.string.background_color_light;
				break;
			case 2:
				resId = R.string.background_color_dark;
				break;
			case 3:
				resId = R.string.background_color_hybrid;
				break;
			default:
				throw new SwitchCaseException(mode);
		}

		return this.context.getText(resId);
	}

	public final int getDarkBackgroundMode() {
		// Defaults to 0 when never set, the mode whose label depends on AppConfig.
		return this.prefs.getInt("dralalio.launcher.key.DARK_BACKGROUND_MODE", 0);
	}

	public final int getDarkTextMode() {
		return this.prefs.getInt("dralalio.launcher.key.DARK_TEXT_MODE", 0);
	}

	public final CharSequence getTextColorName(int mode) {
		int resId;
		switch (mode) {
			case 0:
				resId = R.string.text_color_automatic;
				break;
			case 1:
				resId = R.string.text_color_light;
				break;
			case 2:
				resId = R.string.text_color_dark;
				break;
			default:
				throw new SwitchCaseException(mode);
		}

		return this.context.getText(resId);
	}

	/**
	 * The two flags pick one of four styles; for example, the black theme with light text gives
	 * Colors_Black.
	 */
	public final int getThemeStyle() {
		int themeResource;
		if (this.useBlackAsDarkTheme) {
			if (this.darkText) {
				themeResource = R.style.BaseHomeTheme_Extras_Colors_DarkText_Black;
			} else {
				themeResource = R.style.BaseHomeTheme_Extras_Colors_Black;
			}
		} else if (this.darkText) {
			themeResource = R.style.BaseHomeTheme_Extras_Colors_DarkText;
		} else {
			themeResource = R.style.BaseHomeTheme_Extras_Colors;
		}

		return themeResource;
	}

	// Hook for subclasses, called from run()
	public void onThemeChanged() {
		// The theme settings changed: the black theme, night mode and the text colour are read
		// again, and home is made again with them.
		this.useBlackAsDarkTheme = this.prefs.getBoolean("dralalio.launcher.key.USE_BLACK_AS_DARK_THEME", false);
		this.applyNightMode();
		this.applyDarkTextMode(this.getDarkTextMode());
		CoroutineLauncher.launch$default(this.owner, null, null, new RecreateHomeCoroutine(this), 3, null);
	}

	public final int getDetailsTheme() {
		return this.useBlackAsDarkTheme ? R.style.DetailsTheme_Black : R.style.DetailsTheme;
	}

	// Maps the background mode setting to a night mode and applies it to all live instances
	public final void applyNightMode() {
		int backgroundMode = this.getDarkBackgroundMode();
		int mode;
		// Modes 0 and 3 use the wallpaper's dark flag: mode 3 with a dark wallpaper gives night
		// mode even when system themes are supported, while mode 0 with system themes supported
		// ignores the flag and falls back on fixedTheme.
		switch (backgroundMode) {
			case 1:
				mode = AppCompatDelegate.MODE_NIGHT_NO;
				break;
			case 2:
				mode = AppCompatDelegate.MODE_NIGHT_YES;
				break;
			case 0:
			case 3:
				if ((!AppConfig.systemThemeSupported || backgroundMode == 3)
						&& this.prefs.getBoolean("dralalio.launcher.key.WALLPAPER_DARK_BACKGROUND", false)) {
					mode = AppCompatDelegate.MODE_NIGHT_YES;
				} else {
					mode = AppConfig.fixedTheme ? AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM : AppCompatDelegate.MODE_NIGHT_NO;
				}
				break;
			default:
				throw new SwitchCaseException(backgroundMode);
		}
		// Only the values -1 to 3 reach AppCompatDelegate.
		if (mode == -1 || mode == 0 || mode == 1 || mode == 2 || mode == 3) {
			if (AppCompatDelegate.getDefaultNightMode() != mode) {
				// Applied to every live activity; those already collected are skipped.
				AppCompatDelegate.setDefaultNightMode(mode);
			}
		}
	}

	public void resetWallpaper() {
		this.saveWallpaper(false);
	}

	@Override
	public void run() {
		this.onThemeChanged();
	}

	/**
	 * Mode 0 follows the wallpaper flag stored by saveWallpaper, 1 forces light text and 2 dark
	 * text.
	 */
	public final void applyDarkTextMode(int mode) {
		boolean darkText;
		switch (mode) {
			case 0:
				darkText = this.prefs.getBoolean("dralalio.launcher.key.WALLPAPER_DARK_TEXT", false);
				break;
			case 1:
				darkText = false;
				break;
			case 2:
				darkText = true;
				break;
			default:
				throw new SwitchCaseException(this.getDarkBackgroundMode());
		}
		this.darkText = darkText;
	}

	public final void saveWallpaper(boolean active) {
		new WallpaperChange(this.owner, this.wallpaperManager, active, colors -> {
			// Stored flags are compared with the new colours before anything is written, so only a
			// real change triggers reapplying below.
			boolean darkModeUpdated = this.prefs.getBoolean("dralalio.launcher.key.WALLPAPER_DARK_BACKGROUND", false) != colors.darkBackground;
			boolean darkTextUpdated = this.prefs.getBoolean("dralalio.launcher.key.WALLPAPER_DARK_TEXT", false) != colors.darkText;
			SharedPreferences.Editor editor = this.prefs.edit();
			// The wallpaper id and palette are written on every update, even when neither flag
			// changed.
			editor.putInt("dralalio.launcher.key.WALLPAPER_ID", colors.wallpaperId);
			colors.palette.save(editor);
			if (darkModeUpdated) {
				editor.putBoolean("dralalio.launcher.key.WALLPAPER_DARK_BACKGROUND", colors.darkBackground);
			}

			if (darkTextUpdated) {
				editor.putBoolean("dralalio.launcher.key.WALLPAPER_DARK_TEXT", colors.darkText);
			}

			editor.apply();
			// These run after apply() because applyNightMode and applyDarkTextMode read the
			// preferences just written.
			if (darkModeUpdated) {
				this.applyNightMode();
			}

			if (darkTextUpdated) {
				this.applyDarkTextMode(this.getDarkTextMode());
				// Only a text colour change launches home recreation here, since the theme style
				// depends on darkText.
				CoroutineLauncher.launch$default(this.owner, null, null, new RecreateHomeCoroutine(this), 3, null);
			}

			// Only push the new palette if the observed value was still the current one
			WallpaperPalette newPalette = colors.palette;
			// Compute this before palette is reassigned. Otherwise the check would compare against
			// the new palette and never push colors.
			boolean wasCurrent = Intrinsics.areEqual(this.paletteState.getValue(), this.palette);
			// For example, if observers hold palette A and A is current, a new palette B is stored
			// and pushed; if paletteState held some other value, B is stored but not pushed.
			this.palette = newPalette;
			if (wasCurrent && !Intrinsics.areEqual(newPalette, this.paletteState.getValue())) {
				this.paletteState.setValue(newPalette);
			}
			return Unit.INSTANCE;
		});
	}

	public static final class ThemeHelper {

		/**
		 * Reads the night bits of the context's current uiMode; an Application context is rejected
		 * with an IllegalArgumentException.
		 */
		public final boolean isNightMode(Context context) {
			if (!(context instanceof Application)) {
				int uiMode = context.getResources().getConfiguration().uiMode;
				return (uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
			} else {
				throw new IllegalArgumentException("Failed requirement.");
			}
		}

		public ThemeHelper(DefaultConstructorMarker marker) {
		}
	}
}
