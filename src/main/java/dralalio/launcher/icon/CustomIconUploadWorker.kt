package dralalio.launcher.icon

import android.content.Context
import android.content.SharedPreferences
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import app.core.ApiClient
import app.core.ErrorLogger
import app.core.GeocoderUtilsKt
import app.core.UploadMode
import dralalio.launcher.savesystem.Database
import dralalio.launcher.util.ServerConnectionException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.Serializable
import java.io.File
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * Sends the icon-pack icons the user chose for apps (EditIconDialogBuilder), which were not sent
 * yet, to the backend, with the build of each pack, and marks them sent. Only with analytics on.
 */
class CustomIconUploadWorker(context: Context, parameters: WorkerParameters) :
    CoroutineWorker(context, parameters), KoinComponent {

    private val preferences: SharedPreferences by inject()
    private val database: Database by inject()
    private val apiClient: ApiClient by inject()

    override suspend fun doWork(): Result = withContext(Dispatchers.IO) {
        if (!preferences.getBoolean("dralalio.launcher.key.ANALYTICS", false)) return@withContext Result.failure()
        val dao = database.customIconDao()
        val icons = dao.loadIcons()
        if (icons.isEmpty()) return@withContext Result.success()
        val upload = CustomIconUpload(icons.map {
            CustomIconUpload.Icon(it.itemId, it.iconPackPackageName, it.iconResourceName, it.launcherIconPackPackageName,
                packHash(it.iconPackPackageName))
        })
        try {
            apiClient.upload(apiClient.createRequest(CustomIconUpload.serializer(), upload, "custom-icons", false), UploadMode.DEFAULT)
        } catch (e: ServerConnectionException) {
            ErrorLogger.report(e)
            return@withContext Result.retry()
        }
        for (icon in icons) dao.updateFlags(icon.itemId, icon.launcherIconPackPackageName)
        Result.success()
    }

    // The installed build of the icon pack: a hash of its APK files; null when it is gone
    private fun packHash(packageName: String?): String? = try {
        val info = applicationContext.packageManager.getApplicationInfo(packageName!!, 0)
        GeocoderUtilsKt.hashFiles((listOf(info.sourceDir) + info.splitSourceDirs.orEmpty()).map(::File))
    } catch (e: Exception) {
        null
    }

    /** The icons sent in one upload. */
    @Serializable
    data class CustomIconUpload(val icons: List<Icon>) {
        @Serializable
        data class Icon(
            val itemId: Int,
            val iconPackPackageName: String?,
            val iconResourceName: String?,
            val launcherIconPackPackageName: String?,
            val iconPackHash: String?,
        )
    }
}
