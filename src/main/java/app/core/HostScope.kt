package app.core

import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope

/**
 * A screen that shows dialogs: it adds their views to [container] and keeps the presenter of the
 * one on screen in [currentScreen]. Its coroutines end with its lifecycle.
 */
interface HostScope : LifecycleOwner, CoroutineScope {
    val host: BaseLauncherActivity

    var appComponent: ScrollbarHost

    var currentScreen: DialogPresenter<out DialogModel>?

    /** The view group the dialog views are added to. */
    val container: ViewGroup

    fun getInputMethodManager(): InputMethodManager

    /** Which screen this is; dialogs bound to another screen are not shown here. */
    fun dialogOwner(): DialogOrigin

    /** Records the presenter now on screen; the one it replaces has already been disposed. */
    fun showController(controller: DialogPresenter<out DialogModel>) {
        currentScreen = controller
    }

    override val coroutineContext: CoroutineContext
        get() = lifecycleScope.coroutineContext
}
