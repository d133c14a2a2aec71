package app.core

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.view.View
import android.view.ViewPropertyAnimator
import android.view.animation.Interpolator
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.LiveData
import dralalio.launcher.R
import kotlin.math.max
import kotlin.math.min

/*
 * The pieces of the home screen that the details dialog uses: its placement next to the pressed
 * tile, the theme's text colours, the pressed look of its buttons and its small text animations.
 */

/** For views leaving: slow at first, then faster. */
val Animations.EASE_IN: Interpolator
    get() = interpolatorOut

/** For views arriving: fast at first, slowing to rest. */
val Animations.EASE_OUT: Interpolator
    get() = interpolatorIn

/** The duration of short fades, in milliseconds. */
val Animations.FAST: Long
    get() = 150L

/** Fades the view out; the caller may add an end action to the returned animator. */
fun Animations.animateOut(view: View): ViewPropertyAnimator =
    view.animate().alpha(0f).setDuration(FAST).setInterpolator(EASE_IN)

/**
 * The y of a view of the given height placed at the height of a tile at [y], moved up or down as
 * far as needed to stay between the grid's top and the bottom of the free space.
 */
fun FavoritesLayout.clampTileY(y: Int, height: Int): Int {
    val top = grid?.top ?: 0
    val bottom = max(top, availableHeight - getOccupiedHeight() - height)
    return min(max(y, top), bottom)
}

/** The colours of the wallpaper's theme, as they change. */
val ScrollbarHost.wallpaperPalette: LiveData<WallpaperPalette>
    get() = wallpaperTheme.paletteState

/**
 * Colours the text view with the theme's title colour, its hint in the same colour at half its
 * alpha while the hint fades; the view's own colours stay without a theme.
 */
fun WallpaperPalette?.tintTextView(view: TextView?) {
    if (this == null || view == null) return
    view.setTextColor(titleTextColor)
    val hintAlpha = if (view is EditText && view.fadeHint) Color.alpha(titleTextColor) / 2 else Color.alpha(titleTextColor)
    view.setHintTextColor(ColorStateList.valueOf(Color.argb(hintAlpha, Color.red(titleTextColor),
            Color.green(titleTextColor), Color.blue(titleTextColor))))
}

/** The pressed look of small buttons: slightly smaller and dimmed. */
class TouchFeedback(@JvmField val scale: Float, @JvmField val alpha: Float)

private val PRESSED = TouchFeedback(0.9f, 0.6f)

/** The pressed look of the buttons that sit on the dialog's layer. */
val ScrollbarHost.buttonFeedback: TouchFeedback
    get() = PRESSED

/** Shows the view pressed with the given look, or at rest. */
fun View.showPressed(feedback: TouchFeedback, pressed: Boolean = true) {
    animate().cancel()
    animate()
        .scaleX(if (pressed) feedback.scale else 1f)
        .scaleY(if (pressed) feedback.scale else 1f)
        .alpha(if (pressed) feedback.alpha else 1f)
        .setDuration(Animations.FAST)
}

/** Hides the soft keyboard the view's window shows. */
fun View.hideKeyboard() {
    val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
    imm?.hideSoftInputFromWindow(windowToken, 0)
}

/** Whether the field's hint is shown faded (while the field is being edited). */
var EditText.fadeHint: Boolean
    get() = getTag(R.id.details_fade_hint) as Boolean? ?: false
    set(value) {
        setTag(R.id.details_fade_hint, value)
        hintTextColors?.let { colors ->
            val color = colors.defaultColor
            val alpha = if (value) Color.alpha(color) / 2 else min(255, Color.alpha(color) * 2)
            setHintTextColor(Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color)))
        }
    }

/** Fades the text out, puts the new text in and fades it back in. */
fun TextView.appearAnimateText(text: CharSequence) {
    animate().cancel()
    animate().alpha(0f).setDuration(Animations.FAST).setInterpolator(Animations.EASE_IN).withEndAction {
        setText(text)
        animate().alpha(1f).setDuration(Animations.FAST).setInterpolator(Animations.EASE_OUT)
    }
}

/**
 * The user taps the icon in the details dialog: the dialog closes and the icon editor of the item
 * opens.
 */
fun ScrollbarHost.onCustomizing(details: DetailsItem) {
    dialogManager.tryDismiss(details, false, null)
    dialogManager.show(true, false, EditIconDialogBuilder(this, details.itemSource.getItem()))
}

/**
 * The home screen's wallpaper-dependent look. [needsLoad] is set when an item's look changed, so
 * the home screen reloads its tiles when it shows again.
 */
object HomeWallpaper {
    @JvmField
    @Volatile
    var needsLoad = false

    /**
     * Home shows again (a sheet over it closed, or it came back to the front): when an item's look
     * changed meanwhile, its rows are made again from their items, with their names and icons.
     */
    @JvmStatic
    fun reloadIfNeeded(host: ScrollbarHost) {
        if (!needsLoad) return
        needsLoad = false
        val card = host.itemRegistry.get(HomeTarget.HOME) as? AtAGlanceCard ?: return
        card.updateItems(card.children.filterIsInstance<ComponentItem>().map { it.item })
    }
}
