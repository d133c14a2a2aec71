package app.core

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Typeface
import android.os.Build
import android.view.KeyEvent
import android.view.animation.Animation
import android.widget.EditText
import java.util.WeakHashMap

/*
 * The services the search bar and its typed commands reach on the container, with the state each
 * keeps. One set per container, made on first use.
 */

/** The search-side services of one container. */
class SearchServices(val controller: AppDependencies) {
    val usage by lazy { UsageMonitor(controller) }
    val widgetState by lazy { WidgetState(controller) }
    val fab by lazy { FabSettings(controller) }
    val popupSettings by lazy { PopupSettings(controller.preferences) }
    val notifications by lazy { NotificationTools(controller) }
    val lockScreen by lazy { LockScreenSettings(controller.preferences) }
    val activityLog by lazy { ActivityLog(controller) }
    val ratingPrompt by lazy { RatingPrompt(controller) }
    val demoMode by lazy { DemoMode(controller.preferences) }
    val searchIntegration by lazy { SearchIntegration(SearchIntegration.Settings(controller.preferences)) }

    companion object {
        private val instances = WeakHashMap<AppDependencies, SearchServices>()

        @JvmStatic
        fun of(controller: AppDependencies): SearchServices = synchronized(instances) {
            instances.getOrPut(controller) { SearchServices(controller) }
        }
    }
}

val AppDependencies.usage: UsageMonitor get() = SearchServices.of(this).usage
val AppDependencies.widgetState: WidgetState get() = SearchServices.of(this).widgetState
val AppDependencies.fab: FabSettings get() = SearchServices.of(this).fab
val AppDependencies.popupSettings: PopupSettings get() = SearchServices.of(this).popupSettings
val AppDependencies.notifications: NotificationTools get() = SearchServices.of(this).notifications
val AppDependencies.lockScreen: LockScreenSettings get() = SearchServices.of(this).lockScreen
val AppDependencies.activityLog: ActivityLog get() = SearchServices.of(this).activityLog
val AppDependencies.ratingPrompt: RatingPrompt get() = SearchServices.of(this).ratingPrompt
fun AppDependencies.demoMode(): DemoMode = SearchServices.of(this).demoMode
val AppDependencies.searchIntegration: SearchIntegration get() = SearchServices.of(this).searchIntegration

/** The theme's fonts. */
val ServiceRegistrar.themeProvider: TileStyleHolder get() = tileStyle

/** The set-as-default-launcher prompt, which also honours SUPPRESS_SET_LAUNCHER_PROMPT. */
val ServiceRegistrar.launcherPrompt: LauncherUpdateChecker get() = updateChecker

/** The usage reports: when the next one is due. */
val ServiceModule.usageReports: UsageSurveyManager get() = usageSurveyManager

/** The next report covers the time from [time] on, and is sent once that is past. */
fun UsageSurveyManager.setLastUploadTime(time: Long) = setNextUsageReportTime(time)

/** The weather's location. */
val ServiceModule.locationProvider: WeatherSettings get() = weatherSettings

val LauncherUpdateChecker.controller: AppDependencies get() = host

fun LauncherUpdateChecker.refresh() = refreshUpdateState()

/** The typefaces of the current style, by weight and case. */
val TileStyleHolder.styles: FontStyles get() = FontStyles(typefaceStyle)

class FontStyles(private val style: TileStyleHolder.TypefaceStyle) {
    fun typeface(medium: Boolean, uppercase: Boolean): Typeface = style.typeface(medium, uppercase)
}

fun SharedPreferences.setBoolean(key: String, value: Boolean) = edit().putBoolean(key, value).apply()

/** Runs [action] when the keyboard's [actionId] key (or Enter) is pressed in this field. */
fun EditText.setOnImeActionListener(actionId: Int, action: () -> Unit) {
    setOnEditorActionListener { _, id, event ->
        if (id == actionId || (event != null && event.keyCode == KeyEvent.KEYCODE_ENTER && event.action == KeyEvent.ACTION_DOWN)) {
            action()
            true
        } else {
            false
        }
    }
}

/** Flags for starting an activity from the home screen: a new task, without the home's animation. */
fun Intent.addLaunchFlags(): Intent = addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED)

/** A dialog with [title] and [text], a button that copies the text and a cancel button. */
fun ConfirmableAction.Builder.createTextDialog(title: CharSequence, text: String) {
    DebugCopyDialogLambda(title, text).invoke(this)
}

/** An animation listener that only needs the end. */
abstract class AnimationEndListener : Animation.AnimationListener {
    override fun onAnimationStart(animation: Animation) {}
    override fun onAnimationRepeat(animation: Animation) {}
}

/** The Android versions the device runs at least. */
object SdkVersions {
    val isM get() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
    val isN get() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
    val isNMr1 get() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1
    val isO get() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
    val isOMr1 get() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1
    val isP get() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
    val isQ get() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
}

/** A drawable resource, loaded when shown. */
class ResourceIcon(val context: Context, val resId: Int) {
    fun load() = context.getDrawable(resId)
}
