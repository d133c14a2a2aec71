package app.core

import android.app.ActivityOptions
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.view.animation.Interpolator
import android.view.animation.PathInterpolator

object Animations {
	/** Options that grow the started activity out of the view; null without a laid-out view. */
	fun makeOptions(view: View?): Bundle? {
		if (view == null || view.width == 0 || view.height == 0) return null
		return ActivityOptions.makeClipRevealAnimation(view, 0, 0, view.width, view.height).toBundle()
	}

	/** Options with the default activity animation. */
	fun defaultOptions(context: Context): Bundle = ActivityOptions.makeBasic().toBundle()

	// The names the home card calls these by
	fun getOptions(view: View?): Bundle? = makeOptions(view)

	fun getDefaultOptions(context: Context): Bundle = defaultOptions(context)

	fun getFallbackOptions(context: Context): Bundle = defaultOptions(context)

	/** The clip-reveal transition the media card opens its player with. */
	@JvmField
	val transitions = Transitions

	object Transitions {
		fun toBundle(view: View?): Bundle? = makeOptions(view)
	}

	fun makeLaunchOptions(view: View?): Bundle? = makeOptions(view)

	fun makeDefaultLaunchOptions(context: Context): Bundle = defaultOptions(context)

	fun makeDefaultOptions(context: Context): Bundle = defaultOptions(context)

	/** For views sliding in: fast at first, slowing to rest. */
	val interpolatorIn: Interpolator = DecelerateInterpolator()

	/** For views sliding out: slow at first, then faster. */
	val interpolatorOut: Interpolator = AccelerateInterpolator()

	/** For views moving or fading between two resting states: quick start, gentle stop. */
	@JvmField
	val interpolator: Interpolator = PathInterpolator(0.4f, 0f, 0.2f, 1f)

	/** The fade views such as a dialog's header use to appear: 250 ms on [interpolator]. */
	@JvmField
	val DEFAULT_SPEC = AnimationSpec(250L, interpolator)
}

/** How long a view animation runs and how it eases. */
class AnimationSpec(@JvmField val duration: Long, @JvmField val interpolator: Interpolator)
