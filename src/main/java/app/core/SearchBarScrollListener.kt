/*
 * Slides a search bar in or out as a list scrolls, and drives the search text field that sits in
 * that bar. Each scroll checks whether the first visible item comes before thresholdPosition, and
 * updateToolbarVisibility runs only when that answer changes. The constructor wires up the text
 * field. Each edit feeds the query into the current search state. The search key either runs a
 * slash-prefixed debug command through executeCommand or opens the first result that is not a
 * header. A usage listener clears thresholdPosition when the phone is unlocked or an app starts,
 * and re-evaluates visibility when a SearchToolbar changes.
 */
package app.core

import android.content.ActivityNotFoundException
import android.content.Intent
import android.text.Editable
import android.text.TextUtils
import android.text.format.DateUtils
import android.text.TextWatcher
import android.view.View
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.view.inputmethod.EditorInfo
import android.widget.Toast
import androidx.appcompat.widget.AppCompatEditText
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import dralalio.launcher.R
import app.core.ScrollbarHost as AppServicesInstaller
import app.core.HomeScreenshotController as ScreenshotCapture
import app.core.CoroutineScopeProvider as PurchaseSource
import app.core.ToastUtils.showToast as showErrorToast
import app.core.ErrorReporter.report as reportError
import dralalio.launcher.core.LauncherApplication
import dralalio.launcher.icon.CustomIconUploadWorker
import dralalio.launcher.notification.NotificationListener
import dralalio.launcher.notification.batching.BatchedNotificationsActivity
import dralalio.launcher.ui.HomeActivity
import dralalio.launcher.usage.UsageReportUploadWorker
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.util.Locale
import java.util.regex.Pattern

/**
 * recyclerView must be the list this listener is added to, because checkScrollPosition reads
 * positions from it rather than from the onScrolled argument. Constructing an instance attaches
 * listeners to searchEditText and to controller.usage.
 */
class SearchBarScrollListener(
    val activity: HomeActivity,
    val controller: AppServicesInstaller,
    val recyclerView: RecyclerView
) : RecyclerView.OnScrollListener() {

    /**
     * Both views are looked up once, at construction. The `!!` throws if the activity's content
     * view lacks either id.
     */
    val toolbarBox = activity.contentView.findViewById<View>(R.id.toolbar_box)!!
    val searchEditText = activity.contentView.findViewById<AppCompatEditText>(R.id.toolbar_text)!!

    /**
     * Holds the last result of checkScrollPosition, so the bar is animated only when the answer
     * flips and not on every scrolled pixel. Its initial false matches what checkScrollPosition
     * computes while thresholdPosition is null.
     */
    var wasAtTop = false
    /**
     * Only read in this class. While it is false, updateToolbarVisibility can only hide the bar,
     * never show it.
     */
    var toolbarRequested = false

    /** If the list is scrolled beyond this position, the search bar should be visible. */
    var thresholdPosition: Int? = null

    /**
     * Built on the first debug command. The NONE mode does no locking, so the field must only be
     * touched from one thread, here the main thread where IME callbacks arrive.
     */
    val commands by lazy(LazyThreadSafetyMode.NONE) {
        SearchCommands(activity, controller)
    }

    init {
        val typeface = controller.themeProvider.styles.typeface(medium = true, uppercase = false)
        searchEditText.typeface = typeface
        val usageListener = object : UsageListener.Default() {
            override fun onPhoneUnlocked(time: Moment) {
                // Clearing the threshold does not move the bar by itself. The next onScrolled then
                // computes isAtTop as false, which shows the bar if toolbarRequested is set.
                thresholdPosition = null
            }

            override fun onStartedUsingApp(packageId: PackageIdentifier, time: Moment) {
                thresholdPosition = null
            }

            // The search bar was turned on or off: it slides in or out as it now should.
            override fun onChanged(source: Any) {
                if (source is SearchToolbar) updateToolbarVisibility()
            }
        }
        controller.usage.listeners.add(activity, usageListener)

        searchEditText.onFocusChangeListener = object : View.OnFocusChangeListener {
            override fun onFocusChange(v: View, hasFocus: Boolean) {
            }
        }

        // Acts only while the widget mode is SEARCH; in any other mode the search key does nothing
        // here.
        searchEditText.setOnImeActionListener(EditorInfo.IME_ACTION_SEARCH) {
            val query = searchEditText.text?.toString() ?: ""
            if (controller.widgetState.currentMode() == WidgetMode.SEARCH) {
                // Queries starting with '/' are debug commands
                if (!TextUtils.isEmpty(query) && query[0] == '/' && executeCommand(commands, query.substring(1))) {
                    return@setOnImeActionListener
                }
                // Otherwise open the first result that isn't a section header
                val state = controller.widgetState
                // The `!!` throws if the activity has no search list while in SEARCH mode.
                val searchList = activity.searchList!!
                // Takes the result index as the adapter position. For results [header, appA,
                // appB], index 1 is used and the holder at position 1 is clicked. The break comes
                // after the first non-header even when no holder is bound, so at most one item is
                // clicked.
                for ((index, item) in state.results.items.withIndex()) {
                    if (item !is SectionHeaderItem) {
                        val holder = searchList.recyclerView.findViewHolderForAdapterPosition(index) as? HomeTileAdapter.TileViewHolder
                        if (holder != null) {
                            item.onItemClick(holder, holder.itemView)
                        }
                        break
                    }
                }
            }
        }

        searchEditText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                // Running a new search with the new query text
                val query = s.toString()
                // Text can still change while the activity is being torn down, so this exits
                // before touching any state.
                if (activity.isDestroyed) return
                controller.dialogManager.dismiss(true)
                // The `!!` throws if no widget state exists when text changes.
                val state = controller.widgetState.current!!
                // Branches on the enum ordinal, so reordering WidgetMode's constants changes which
                // branch runs. The casts throw ClassCastException if the current state is not of
                // the matching class. All other modes ignore the text.
                when (state.mode.ordinal) {
                    4 -> {
                        val loading = state as SearchLoadingState
                        // The old query is moved to previousQuery before being overwritten, and
                        // then the loading state is refreshed.
                        loading.previousQuery = loading.query
                        loading.query = query
                        loading.refresh()
                    }
                    6 -> {
                        val search = state as SearchScreenState
                        search.query = query
                        // A new SearchQueryExecutor is built on every text change with the full
                        // current query. The instance is not kept here.
                        SearchQueryExecutor(
                            search.controller,
                            search,
                            search.services.themeProvider,
                            search.sources,
                            search.filter,
                            query,
                            search.listener
                        )
                    }
                    else -> { }
                }
            }


            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        })
    }

    /** Runs a debug command typed into the search bar; returns whether the command was recognized. */
    private fun executeCommand(commands: SearchCommands, input: String): Boolean {
        val services = commands.controller
        // Lowercases with Locale.ROOT, so the result does not depend on the device language, then
        // strips all whitespace. For example " Reinit Icons " becomes "reiniticons".
        val command = Pattern.compile("\\s+").matcher(input.lowercase(Locale.ROOT)).replaceAll("")
        // Starts as true. Each unknown or malformed branch sets it to false, and that return value
        // decides whether the IME handler falls back to a normal search.
        var handled = true
        if (command.contains(".")) {
            // For example "resize.400.800" splits into ["resize", "400", "800"].
            val parts = command.split('.')
            when (parts[0]) {
                "resizex" -> {
                    // Accepts "resizex.W" or "resizex.W.l". A third part of exactly "l" sets bit
                    // 0x40 in the widget flags, and anything else clears it. For example, flags
                    // 0x01 with "resizex.300.l" become 0x41 with width 300. A missing PopupWidget
                    // still counts as handled.
                    if (parts.size in 2..3) {
                        val hasLSuffix = parts.size == 3 && parts[2] == "l"
                        val width = parts[1].toIntOrNull()
                        if (width != null) {
                            val widget = services.fab.popupItem.get() as? PopupWidget
                            if (widget != null) {
                                val flags = widget.flags
                                services.widgetManager.updateWidget(
                                    widget,
                                    flags = if (hasLSuffix) flags or 0x40 else flags and 0x40.inv(),
                                    width = width
                                )
                            }
                        } else {
                            handled = false
                        }
                    } else {
                        handled = false
                    }
                }
                "fab" -> {
                    // Dots are the separator, so the characters cannot contain a dot; "fab.a.b"
                    // has three parts and is rejected.
                    if (parts.size == 2) {
                        val characters = parts[1]
                        services.preferences.edit()
                            .putString("dralalio.launcher.key.FAB_CUSTOM_CHARACTERS", characters)
                            .putInt("dralalio.launcher.key.FAB_ICON_TYPE", 3)
                            .apply()
                    } else {
                        handled = false
                    }
                }
                "resize" -> {
                    // Both numbers must parse before anything changes. For example "resize.300.x"
                    // saves nothing and is unhandled. The width goes to popupSettings even when no
                    // popup widget exists. The height goes to the widget, which is saved on
                    // Dispatchers.IO.
                    if (parts.size == 3) {
                        val width = parts[1].toIntOrNull()
                        if (width != null) {
                            val height = parts[2].toIntOrNull()
                            if (height != null) {
                                val popupSettings = services.popupSettings
                                popupSettings.width = width
                                popupSettings.save()
                                val widget = services.fab.popupItem.get() as? PopupWidget
                                if (widget != null) {
                                    widget.setHeight(height)
                                    services.launch(Dispatchers.IO) {
                                        widget.save()
                                    }
                                }
                            } else {
                                handled = false
                            }
                        } else {
                            handled = false
                        }
                    } else {
                        handled = false
                    }
                }
                else -> handled = false
            }
        } else {
            when (command) {
                "niagarabutton" -> {
                    // Both preferences receive the same value, the opposite of the home state's
                    // current flag. Users without pro see a dialog instead, and this still counts
                    // as handled.
                    if (services.billingInfo.currentStatus().isPro) {
                        val replaceGoogle = !services.widgetState.homeState!!.niagaraButtonReplacesGoogle
                        services.preferences.edit()
                            .putBoolean("dralalio.launcher.key.REPLACE_GOOGLE_WITH_NIAGARA_BUTTON", replaceGoogle)
                            .putBoolean("dralalio.launcher.key.GOOGLE_BUTTON", replaceGoogle)
                            .apply()
                    } else {
                        services.dialogManager.showDialog(commands.createProDialog())
                    }
                }
                "snoozed" -> {
                    val notifications = services.notifications
                    notifications.controller.dialogManager.showDialog(notifications.createSnoozedDialog())
                }
                "summary" -> {
                    val context = services.context
                    val intent = Intent(context, BatchedNotificationsActivity::class.java)
                    intent.addLaunchFlags()
                    intent.sourceBounds = null
                    // Falls back to default launch options when makeLaunchOptions returns null.
                    val options = Animations.makeLaunchOptions(null) ?: Animations.makeDefaultLaunchOptions(context)
                    try {
                        context.startActivity(intent, options)
                    } catch (e: ActivityNotFoundException) {
                        // A missing activity gives a short error toast. Any other exception goes
                        // to reportError with the exception attached.
                        showErrorToast(context, R.string.error_app_not_available, context, Toast.LENGTH_SHORT)
                    } catch (e: Exception) {
                        reportError(context, R.string.error_unknown, context, Toast.LENGTH_SHORT, e, null)
                    }
                }
                "mydeviceisrooted" -> {
                    val lockScreen = services.lockScreen
                    // Writes the opposite of lockScreen.useWorkaround, so each run toggles the
                    // setting.
                    lockScreen.preferences.edit()
                        .putBoolean("dralalio.launcher.key.USE_LOCK_SCREEN_WORKAROUND", !lockScreen.useWorkaround)
                        .apply()
                }
                "dumpusageoflastweek" -> {
                    // In a non-debuggable build nothing is dumped, yet the command still counts as
                    // handled and closes search.
                    if (LauncherApplication.debuggable) {
                        services.launch { services.usage.dumpLastWeek() }
                    }
                }
                "activity" -> {
                    val activityLog = services.activityLog
                    activityLog.controller.launch { activityLog.show() }
                }
                "reiniticons" -> AppReloadTask(services, AppReloadTask.Target.ALL_ICONS)
                "reinitnotifications" -> {
                    // With no listener instance, a short error toast is shown, and the command
                    // still counts as handled.
                    val listener = NotificationListener.getInstance()
                    if (listener != null) {
                        listener.reinitialize()
                    } else {
                        val context = services.context
                        showErrorToast(context, R.string.error_unknown, context, Toast.LENGTH_SHORT)
                    }
                }
                "suppresssetlauncherprompt" -> {
                    val prompt = services.launcherPrompt
                    // The preference is read and written through prompt.controller.preferences and
                    // then the prompt is refreshed, so a repeat run flips it back.
                    val suppress = !prompt.controller.preferences.getBoolean("dralalio.launcher.key.SUPPRESS_SET_LAUNCHER_PROMPT", false)
                    prompt.controller.preferences.setBoolean("dralalio.launcher.key.SUPPRESS_SET_LAUNCHER_PROMPT", suppress)
                    services.launcherPrompt.refresh()
                }
                "dumpusage" -> {
                    if (LauncherApplication.debuggable) {
                        services.launch { services.usage.dump() }
                    }
                }
                "dumpne" -> {
                    val debugTools = services.notifications.debugTools()
                    debugTools.controller.launch { debugTools.dumpNotificationExtras(services) }
                }
                "orders" -> {
                    val billing = services.billingInfo
                    val homeActivity = commands.activity
                    billing.controller.launch { billing.showOrders(homeActivity) }
                }
                "resetfabactions" -> {
                    // Passing null to both update calls clears the tap and long-press actions.
                    services.fab.tapAction.update(null)
                    services.fab.longPressAction.update(null)
                }
                "presshometosearch" -> {
                    // Toggles the stored flag, which defaults to false when it is absent.
                    val pressHomeToSearch = services.preferences.getBoolean("dralalio.launcher.key.PRESS_HOME_TO_SEARCH", false)
                    services.preferences.edit()
                        .putBoolean("dralalio.launcher.key.PRESS_HOME_TO_SEARCH", !pressHomeToSearch)
                        .apply()
                }
                "survey" -> {
                    val survey = SurveyManager(services)
                    services.launch { survey.show() }
                }
                "refreshpurchases" -> {
                    val billing = services.billingInfo
                    billing.controller.launch { billing.refreshPurchases() }
                }
                "removepopupwidgets" -> {
                    val fab = services.fab
                    fab.controller.launch { fab.removePopupWidgets() }
                }
                "screenshot" -> ScreenshotCapture(commands.activity)
                "usageid" -> services.dialogManager.showDialog(commands.createUsageIdDialog())
                "ba" -> AppReloadTask(services, AppReloadTask.Target.APP_ALL_PROPERTIES)
                "2020" -> {
                    val survey = SurveyManager(services)
                    services.launch { survey.showAnnualSurvey() }
                }
                "demo" -> {
                    val demo = services.demoMode()
                    // Toggles demo mode. A set version is cleared; otherwise the running Android
                    // major version is stored, checked from newest to oldest. On an OMr1 device,
                    // for example, it stores 8. It falls to 5 when none of the checks match.
                    demo.androidVersion = if (demo.androidVersion != null) {
                        null
                    } else {
                        when {
                            SdkVersions.isQ -> 10
                            SdkVersions.isP -> 9
                            SdkVersions.isO || SdkVersions.isOMr1 -> 8
                            SdkVersions.isN || SdkVersions.isNMr1 -> 7
                            SdkVersions.isM -> 6
                            else -> 5
                        }
                    }
                    demo.update()
                }
                "pro0" -> {
                    // Debug builds only: flips debugPro and then recomputes the billing status
                    // with PurchaseSource.UNKNOWN.
                    if (LauncherApplication.debuggable) {
                        val billing = services.billingInfo
                        billing.debugPro = !billing.debugPro
                        billing.updateStatus(null, PurchaseSource.UNKNOWN)
                    }
                }
                "rate" -> services.ratingPrompt.show(force = true)
                "onboarding" -> Onboarding(services, true)
                "googlequicksearch" -> {
                    // The `!!` throws if no home screen state exists. The built action replaces
                    // the current long-press action.
                    val screen = services.widgetState.homeScreenState!!
                    val action = FabAction(screen.controller, 4)
                    screen.controller.fab.longPressAction.update(action)
                }
                "ignoreallpurchases" -> {
                    val billing = services.billingInfo
                    billing.controller.launch { billing.ignorePurchases(false) }
                }
                "restorepurchases" -> {
                    val billing = services.billingInfo
                    billing.controller.launch { billing.restorePurchases() }
                }
                "ibims1toolbar" -> {
                    val toolbar = services.widgetState.toolbar!!
                    // Flips enabled, sets the search icon only when the toolbar is now disabled,
                    // and persists the flag under "KEY_TOOLBAR". notifyChanged passes the toolbar
                    // as the source, which the onChanged override in init checks for
                    // SearchToolbar.
                    toolbar.enabled = !toolbar.enabled
                    toolbar.icon = if (!toolbar.enabled) {
                        ResourceIcon(toolbar.requireContext(), R.drawable.ic_search_24dp)
                    } else {
                        null
                    }
                    toolbar.controller.preferences.edit()
                        .putBoolean("KEY_TOOLBAR", toolbar.enabled)
                        .apply()
                    toolbar.controller.usage.notifyChanged(toolbar)
                }
                "analyticsid" -> commands.activity.launch { commands.showAnalyticsId() }
                "uploadusagereport" -> {
                    val homeActivity = commands.activity
                    // Moves the recorded last upload time one week back, then enqueues a one-off
                    // upload. REPLACE under a fixed unique name means a repeated command replaces
                    // a pending request instead of queueing another.
                    services.usageReports.setLastUploadTime(System.currentTimeMillis() - DateUtils.WEEK_IN_MILLIS)
                    val request = OneTimeWorkRequest.Builder(UsageReportUploadWorker::class.java).build()
                    WorkManager.getInstance(homeActivity)
                        .enqueueUniqueWork("UsageReportUploadWork.OneTime", ExistingWorkPolicy.REPLACE, request)
                }
                "installationtoken" -> {
                    // The token is shown only on success; no failure listener is attached.
                    InstallationTokenClient.getInstance().getToken(true)
                        .addOnSuccessListener { commands.showInstallationToken(it) }
                }
                "ignoreinvalidpurchases" -> {
                    val billing = services.billingInfo
                    billing.controller.launch { billing.ignorePurchases(true) }
                }
                "uploadicons" -> {
                    val homeActivity = commands.activity
                    // Uses the same unique-name REPLACE pattern, so at most one pending request
                    // exists under this name.
                    val request = OneTimeWorkRequest.Builder(CustomIconUploadWorker::class.java).build()
                    WorkManager.getInstance(homeActivity)
                        .enqueueUniqueWork("CustomIconUploadWork.OneTime", ExistingWorkPolicy.REPLACE, request)
                }
                "clearlocation" -> services.locationProvider.clearLocation()
                "notifications" -> {
                    val debugTools = services.notifications.debugTools()
                    // The `!!` throws if debugTools has no notifications object. A missing
                    // listener instance leads to a short error toast instead of the log dialog.
                    val notifications = debugTools.notifications!!
                    val listener = NotificationListener.getInstance()
                    val log = if (listener == null) {
                        null
                    } else {
                        NotificationLog(notifications.controller.context, listener)
                    }
                    if (log == null) {
                        val context = debugTools.context
                        showErrorToast(context, R.string.error_unknown, context, Toast.LENGTH_SHORT)
                    } else {
                        val title = debugTools.context.getText(R.string.dialog_notif_log_title)
                        val text = log.text
                        debugTools.controller.dialogManager.show { createTextDialog(title, text) }
                    }
                }
                "legacycalendar" -> {
                    val preferences = services.preferences
                    // Toggles the flag, which defaults to false when it is absent.
                    val openDirectly = preferences.getBoolean("dralalio.launcher.key.CALENDAR_OPEN_DIRECTLY", false)
                    preferences.edit()
                        .putBoolean("dralalio.launcher.key.CALENDAR_OPEN_DIRECTLY", !openDirectly)
                        .apply()
                }
                "localeen" -> {
                    val preferences = services.preferences
                    // If no locale is forced, stores the language tag of Locale.US ("en-US");
                    // otherwise any stored value is cleared by writing null. The launcher is then
                    // restarted so the change takes effect.
                    val locale = if (preferences.getString("dralalio.launcher.key.FORCED_LOCALE", null) == null) {
                        Locale.US
                    } else {
                        null
                    }
                    preferences.edit()
                        .putString("dralalio.launcher.key.FORCED_LOCALE", locale?.toLanguageTag())
                        .apply()
                    services.launch { commands.restartLauncher() }
                }
                else -> handled = false
            }
        }
        // Every recognized command, including ones that showed a dialog or did nothing in a
        // release build, closes search and shows a short toast.
        if (handled) {
            services.widgetState.closeSearch()
            Toast.makeText(commands.activity, "\ud83d\udca1", Toast.LENGTH_SHORT).show()
        }
        return handled
    }

    /**
     * Refreshes the activity's search bar before deciding whether to animate.
     */
    fun updateToolbarVisibility() {
        activity.refreshSearchBar()
        if (toolbarRequested && !wasAtTop) {
            // Slides down from above its own height. For example, with bottom at 120 px it starts
            // at -120 and ends at 0 over 300 ms. Visibility is set at once, so the bar is drawn
            // during the slide.
            val animation: Animation? = TranslateAnimation(0f, 0f, -toolbarBox.bottom.toFloat(), 0f)
            animation?.duration = 300
            animation?.interpolator = Animations.interpolatorIn
            toolbarBox.startAnimation(animation)
            toolbarBox.visibility = View.VISIBLE
            searchEditText.visibility = View.VISIBLE
        } else if (toolbarBox.visibility == View.VISIBLE) {
            val animation: Animation? = TranslateAnimation(0f, 0f, 0f, -toolbarBox.bottom.toFloat())
            animation?.duration = 250
            animation?.interpolator = Animations.interpolatorOut
            // The bar stays VISIBLE while sliding out and becomes INVISIBLE only at the end, so it
            // keeps its layout space. The change is skipped once the activity is destroyed.
            animation?.setAnimationListener(object : AnimationEndListener() {
                override fun onAnimationEnd(animation: Animation) {
                    if (!activity.isDestroyed) {
                        toolbarBox.visibility = View.INVISIBLE
                    }
                }
            })
            toolbarBox.startAnimation(animation)
        }
    }

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        // Fires for every scroll step, so the work stays at a position lookup and a comparison
        // unless the state flips.
        checkScrollPosition()
    }

    fun checkScrollPosition() {
        val threshold = thresholdPosition
        // With no threshold, the list never counts as at top, so the bar may show.
        val isAtTop = if (threshold == null) {
            false
        } else {
            // The cast throws if the list uses a layout manager that is not a LinearLayoutManager.
            val layoutManager = recyclerView.layoutManager as LinearLayoutManager
            val position = layoutManager.findFirstVisibleItemPosition()
            // For example, with a threshold of 3, a first visible position of 2 counts as at top
            // and 3 does not. An empty list yields NO_POSITION (-1), which is below any
            // non-negative threshold and so counts as at top.
            position < threshold
        }
        // Only transitions reach updateToolbarVisibility, and wasAtTop is updated first so that
        // call sees the new state.
        if (isAtTop != wasAtTop) {
            wasAtTop = isAtTop
            updateToolbarVisibility()
        }
    }
}
