package app.core

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import app.core.GeocoderUtilsKt.setAppLocale
import dralalio.launcher.core.LauncherApplication
import dralalio.launcher.dialog.DialogManager
import dralalio.launcher.ui.HomeActivity
import java.util.Locale

/**
 * Base class for the launcher's activities. Applies the user selected locale, watches the
 * [DialogManager] and hands activity and permission results on to the registered listeners.
 */
abstract class BaseLauncherActivity : BaseActivity(), HostScope {
    override val host: BaseLauncherActivity
        get() = this

    override lateinit var appComponent: ScrollbarHost

    override var currentScreen: DialogPresenter<out DialogModel>? = null

    lateinit var dialogManager : DialogManager

    /** The dialogs' views go into the window's content view unless a screen names another. */
    override val container: ViewGroup
        get() = findViewById<ViewGroup>(android.R.id.content)!!

    private val inputMethodManager = lazy(LazyThreadSafetyMode.NONE) { getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager }

    override fun getInputMethodManager(): InputMethodManager = inputMethodManager.value

    override fun onCreate(savedInstanceState: Bundle?) {
        appComponent = LauncherApplication.get(this)
        dialogManager = appComponent.dialogManager


        // Set the user selected locale
        appComponent.preferences.getString("dralalio.launcher.key.FORCED_LOCALE", null)?.let {
            // Runs before super.onCreate so the base class already sees the chosen locale. With no
            // stored tag the system locale stays.
            setAppLocale(this.resources, Locale.forLanguageTag(it))
        }
        super.onCreate(savedInstanceState)

        if (this !is HomeActivity) {
            // If not on the home screen, we need to check if the app has finished the
            // initialization bootstrap.
            appComponent.preferences.apply {
                // A missing key reads as 0, so a fresh install counts as not bootstrapped.
                val bootState = getInt("dralalio.launcher.key.BOOT_STATE", 0)
                if (bootState == 0) {
                    // Finish this activity if we haven't bootstrapped this app.
                    finish()
                    // The return keeps a finishing activity from registering the dialog and
                    // network observers below.
                    return
                }
            }
        }

        dialogManager.dialogHolder.observe(this, DialogVisibilityObserver(this, dialogManager))

        appComponent.networkMonitor.statusLiveData.observe(this, NetworkStatusObserver(this))
    }

    override fun onStart() {
        super.onStart()
        // Dismiss the current dialog when it belongs to another owner than this activity.
        dialogManager.currentDialog()?.let { dialog ->
            if (dialog.scope != null && dialog.scope != dialogOwner()) {
                dialogManager.tryDismiss(dialog, false)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        currentScreen?.dispose()
    }

    open fun handlesBackPress(): Boolean {
        return false
    }

    final override fun onBackPressed() {
        // A dialog owned by this activity takes the back press first. backCallback runs only when
        // none was dismissed and the subclass doesn't handle it.
        if (dialogManager.tryDismiss(force = true, scope = dialogOwner())) {
            return
        }
        if (!handlesBackPress()) {
            backCallback.run()
        }
    }

    final override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val listeners = appComponent.networkMonitor.resultListeners
        // Notify the listeners in reverse order.
        for (index in listeners.lastIndex downTo 0) {
            listeners[index].onActivityResult(this, requestCode, resultCode, data)
        }
    }

    final override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (permissions.isNotEmpty()) {
            // An empty array skips all listeners. Otherwise mismatched lengths throw
            // IllegalArgumentException.
            require(permissions.size == grantResults.size) {
                "permissions size (${permissions.size} != grantResults size (${grantResults.size}"
            }
            permissions.forEachIndexed { i, permission ->
                val granted = grantResults[i] == PackageManager.PERMISSION_GRANTED
                // Iterates over a copy, so listeners that register or unregister themselves inside
                // the callback don't disturb this loop.
                for (listener in ArrayList(appComponent.networkMonitor.resultListeners)) {
                    listener.onPermissionResult(this, requestCode, permission, granted)
                }
            }
        }
    }
}
