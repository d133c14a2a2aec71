package app.core

import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.ViewTreeObserver

/**
 * Presenter whose views are inflated into the host's container. [onGlobalLayout] runs once the
 * container is first laid out with them; [onDisposed] starts taking them down when the presenter is
 * disposed.
 */
abstract class DialogBase<DM : DialogModel>(host: HostScope, model: DM) :
    DialogPresenter<DM>(host, model), ViewTreeObserver.OnGlobalLayoutListener {

    @JvmField
    val inflater: LayoutInflater = LayoutInflater.from(host.host)

    private var disposed = false

    init {
        host.container.viewTreeObserver.addOnGlobalLayoutListener(this)
    }

    /** The layout of the dialog's own view. */
    abstract fun getLayoutResId(): Int

    /** The view that holds the dialog's own view. */
    abstract fun getSheetContainer(): ViewGroup

    /** Inflates the dialog's own view into the sheet container. */
    fun createSheetView(): ViewGroup {
        val container = getSheetContainer()
        val view = inflater.inflate(getLayoutResId(), container, false) as ViewGroup
        container.addView(view)
        return view
    }

    override fun onGlobalLayout() {
        host.container.viewTreeObserver.removeOnGlobalLayoutListener(this)
    }

    /** Called once, when the presenter is disposed: the views start to go. */
    open fun onDisposed() {
    }

    override fun dispose() {
        if (disposed) return
        disposed = true
        super.dispose()
        host.container.viewTreeObserver.removeOnGlobalLayoutListener(this)
        onDisposed()
    }
}
