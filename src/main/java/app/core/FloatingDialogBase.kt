package app.core

import android.annotation.SuppressLint
import android.content.Context
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.annotation.LayoutRes
import dralalio.launcher.R

/**
 * Base of the dialogs that float over the home screen next to a tile rather than rising as a
 * sheet: a dimmed background, and a full-screen [container] holding the dialog's own view
 * [rootView]. A tap on the container outside the dialog dismisses it. [host] is the app's service
 * container. The dialog goes with an animation of its own ([onDismiss]), then pops itself off the
 * dialog manager; dismissed from outside, it runs the same animation.
 */
abstract class FloatingDialogBase<DM : DialogModel>(
    hostScope: HostScope,
    model: DM,
    @LayoutRes private val layoutRes: Int
) : DialogBase<DM>(hostScope, model) {

    /** The app's service container. */
    val host: ScrollbarHost
        get() = services

    /** The dimmed background over the whole screen. */
    @JvmField
    val backgroundView: View = inflater.inflate(R.layout.dialog_background_dimm, hostScope.container, false)

    /** The full-screen view the dialog's own view sits in; null once the views are removed. */
    @JvmField
    var container: DialogFrame? = DialogFrame(hostScope.host)

    /** The dialog's own view. */
    @JvmField
    val rootView: View

    /** The part of the dialog's view that holds its content (the whole view without one). */
    @JvmField
    val contentView: View

    /** True once the dialog has started to go. */
    @JvmField
    var isDismissed = false

    private val parent: ViewGroup = hostScope.container

    init {
        val frame = container!!
        parent.addView(backgroundView)
        parent.addView(frame, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        backgroundView.alpha = 0f
        backgroundView.animate().alpha(1f).setDuration(Animations.FAST).setInterpolator(Animations.EASE_OUT)
        rootView = createSheetView()
        // Taps on the dialog's own view stay there instead of reaching the frame, which dismisses.
        rootView.isClickable = true
        contentView = rootView.findViewById(R.id.dialog_content) ?: rootView
        frame.listeners.add(this)
    }

    override fun getLayoutResId(): Int = layoutRes

    /** The layout of the dialog's own view. */
    open fun getLayoutRes(): Int = layoutRes

    /** The dialog's own view, inflated into the container when the dialog was made. */
    fun inflateView(): ViewGroup = rootView as ViewGroup

    override fun getSheetContainer(): ViewGroup =
        container ?: throw IllegalStateException("The dialog's views are already removed")

    /** The free space of the home screen changed; the dialog places itself again. */
    open fun updateLayout(favoritesLayout: FavoritesLayout) {
    }

    override fun onPaddingChanged(parent: FavoritesLayout) = updateLayout(parent)

    /**
     * Closes the dialog with its animation.
     */
    open fun dismiss() = dismiss(true)

    /**
     * Closes the dialog; animated, through [onDismiss], otherwise at once. A second call does
     * nothing.
     */
    fun dismiss(animated: Boolean) {
        if (isDismissed) return
        if (animated) {
            onDismiss()
        } else {
            isDismissed = true
            container?.listeners?.remove(this)
            host.popDialog(this)
        }
    }

    /**
     * Takes the dialog down. Subclasses animate their views out and call host.popDialog(this) at
     * the end; this one does so at once.
     */
    open fun onDismiss() {
        isDismissed = true
        container?.listeners?.remove(this)
        host.popDialog(this)
    }

    /** Dismissed by the dialog manager (back, another dialog): the views go as well. */
    override fun onDisposed() {
        super.onDisposed()
        if (!isDismissed) onDismiss()
    }

    /** Removes the dialog's views from the screen. */
    fun removeViews() {
        parent.removeView(backgroundView)
        container?.let { parent.removeView(it) }
        container = null
    }
}

/**
 * The full-screen view a [FloatingDialogBase] sits in. A tap that falls on no dialog view dismisses the
 * dialogs in [listeners].
 */
class DialogFrame(context: Context) : FrameLayout(context) {
    val listeners: MutableList<FloatingDialogBase<*>> = ArrayList()

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (event.actionMasked == MotionEvent.ACTION_UP) {
            for (listener in ArrayList(listeners)) {
                listener.dismiss(true)
            }
        }
        return true
    }
}

/**
 * Takes a dialog off the dialog manager when it is still the one shown, then removes its views.
 */
fun ScrollbarHost.popDialog(dialog: FloatingDialogBase<*>) {
    dialogManager.tryDismiss(dialog.dialog, false, null)
    dialog.removeViews()
    HomeWallpaper.reloadIfNeeded(this)
}
