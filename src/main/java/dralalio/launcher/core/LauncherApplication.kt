package dralalio.launcher.core

import android.app.Application
import android.content.Context
import android.content.pm.ApplicationInfo
import androidx.work.Configuration
import app.core.LauncherStartup
import app.core.ScrollbarHost

/**
 * The Application named in the manifest. Starts Koin and builds the service container through
 * [LauncherStartup] before any activity is created. WorkManager starts on its first use with the
 * default configuration (the workers take their services from Koin).
 */
class LauncherApplication : Application(), Configuration.Provider {

    lateinit var dependencies: ScrollbarHost

    override fun onCreate() {
        super.onCreate()
        debuggable = (applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0
        dependencies = LauncherStartup(this).runStartup()
    }

    override fun getWorkManagerConfiguration(): Configuration = Configuration.Builder().build()

    companion object {
        @JvmField
        var debuggable = false

        /** The service container of the running application. */
        @JvmStatic
        fun get(context: Context): ScrollbarHost =
            (context.applicationContext as LauncherApplication).dependencies
    }
}
