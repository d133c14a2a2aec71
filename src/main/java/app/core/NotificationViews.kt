package app.core

import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.text.PrecomputedTextCompat
import androidx.core.widget.TextViewCompat

/** The view's bounds on screen (an Intent's source bounds). */
fun View.getBoundsOnScreen(): Rect = ViewInflater.getSourceBounds(this)

/** Inflates [layoutRes] with the parent's context and layout params. */
fun inflate(parent: ViewGroup, layoutRes: Int, attachToRoot: Boolean): View =
    ViewInflater.inflate(parent, layoutRes, attachToRoot, 0)

/** The child at [index]; throws when there is none. */
fun ViewGroup.getChildOrThrow(index: Int): View =
    getChildAt(index) ?: throw IndexOutOfBoundsException("Index: $index, Size: $childCount")

/** The colour the theme gives the attribute [attr]. */
fun Context.getResolvedColor(attr: Int): Int {
    val value = TypedValue()
    theme.resolveAttribute(attr, value, true)
    return if (value.resourceId != 0) getColor(value.resourceId) else value.data
}

/** A dimension resource in pixels. */
fun Context.getDimension(res: Int): Float = resources.getDimension(res)

/** The text metrics the view lays its text out with, for precomputing text off the main thread. */
val TextView.textMetricsParamsCompat: PrecomputedTextCompat.Params
    get() = TextViewCompat.getTextMetricsParams(this)

/** Starts the activity in its own task, as an activity started from the home screen. */
fun Intent.applyLaunchFlags(): Intent = IntentUtils.applyLaunchFlags(this, true)
