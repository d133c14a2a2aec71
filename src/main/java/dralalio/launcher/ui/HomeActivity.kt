package dralalio.launcher.ui

import android.content.ActivityNotFoundException
import android.content.Intent
import android.os.Bundle
import android.view.ContextThemeWrapper
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.core.AppDependencies
import app.core.AtAGlanceCard
import app.core.CalendarEvents
import app.core.ComponentItem
import app.core.BaseLauncherActivity
import app.core.CreditsFragment
import app.core.DialogOrigin
import app.core.EpoxyModel
import app.core.HomeActivityCollectJob
import app.core.HomeEvent
import app.core.HomeScreenController
import app.core.HomeSection
import app.core.HomeTarget
import app.core.HomeTileAdapter
import app.core.Navigator
import app.core.PermissionDialogState
import app.core.ScreenState
import app.core.ScrollbarHost
import app.core.SearchBarScrollListener
import app.core.SearchFilter
import app.core.SearchIntegration
import app.core.SearchLoadingState
import app.core.SearchQueryExecutor
import app.core.SearchResultsSource
import app.core.SearchScreenState
import app.core.SectionScrollbarController
import app.core.StatusBarSwipeListener
import app.core.TabAction
import app.core.ToastUtils
import app.core.TreeItem
import app.core.WidgetController
import app.core.homeActivityTask
import app.core.isInstalled
import app.core.searchIntegration
import app.core.themeProvider
import app.core.widgetState
import dralalio.launcher.search.SearchItem
import dralalio.launcher.R
import dralalio.launcher.scrollbar.ScrollbarHandle
import dralalio.launcher.scrollbar.ScrollbarView
import kotlinx.coroutines.launch

/**
 * The home screen: the list of the "at a glance" card's tree in a [HomeTileAdapter], with its
 * section scrollbar, the search bar that follows the list's scroll and the widget area.
 */
class HomeActivity : BaseLauncherActivity(), HomeScreenController {

    lateinit var contentRoot: ViewGroup
    val contentView: View
        get() = contentRoot
    lateinit var dependencies: ScrollbarHost
    lateinit var recyclerView: RecyclerView
    lateinit var adapter: HomeTileAdapter
    lateinit var glanceCard: AtAGlanceCard
    lateinit var widgetController: WidgetController
    lateinit var sectionScrollbarController: SectionScrollbarController
    lateinit var searchBarScrollListener: SearchBarScrollListener
    lateinit var statusBarSwipeListener: StatusBarSwipeListener
    lateinit var homeButton: View

    /** The page shown in the list instead of the card's tree (the credits), while one is. */
    var page: TreeItem? = null

    /** Where the touch now going on began: true at the top edge, false at the bottom, else null. */
    private var swipeFromTop: Boolean? = null

    /** The search results list, once search has been opened. */
    var searchList: SearchList? = null
    lateinit var searchAdapter: HomeTileAdapter
    private lateinit var searchStateObserver: (ScreenState) -> Unit

    /** Whether the card's tree is attached, from onStart to onStop. */
    var isAttached = false

    /** The drag on home that a popup must wait for: the scrollbar's. */
    val dragController: SectionScrollbarController
        get() = sectionScrollbarController

    override val container: ViewGroup
        get() = contentRoot

    override fun dialogOwner(): DialogOrigin = DialogOrigin.HOME

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        dependencies = appComponent
        // The sheets and dialogs over home take the details theme (black for a black dark theme).
        setTheme(dependencies.logger.detailsTheme)
        // The home screen's views take the text colours for the wallpaper (light text unless the
        // user chose dark text); the sheets shown over them keep the activity's theme.
        setContentView(layoutInflater.cloneInContext(ContextThemeWrapper(this, dependencies.logger.themeStyle))
            .inflate(R.layout.activity_home, null))
        contentRoot = findViewById<ViewGroup>(R.id.home_root)!!
        recyclerView = findViewById<RecyclerView>(R.id.home_list)!!
        recyclerView.layoutManager = LinearLayoutManager(this)
        adapter = HomeTileAdapter(appComponent)
        glanceCard = AtAGlanceCard(appComponent, adapter)
        glanceCard.getManager().recyclerView = recyclerView
        // The list gets the adapter once it holds the card's rows, which the card then keeps
        // up to date (see ItemManager.sync).
        glanceCard.getManager().sync(glanceCard.children, false)
        recyclerView.adapter = adapter
        widgetController = WidgetController(findViewById<WidgetController.WidgetHost>(R.id.home_widget_host)!!)
        val scrollbarView = findViewById<ScrollbarView>(R.id.home_scrollbar)!!
        sectionScrollbarController = SectionScrollbarController(appComponent, scrollbarView,
            findViewById<ScrollbarHandle>(R.id.home_scrollbar_handle)!!, recyclerView, widgetController)
        scrollbarView.scrollbar = sectionScrollbarController
        // The scrollbar's track follows the layout: the screen's height once it is known.
        dependencies.favoritesLayout.listeners.add(sectionScrollbarController)
        contentRoot.addOnLayoutChangeListener { view, _, _, _, _, _, _, _, _ ->
            view.post { dependencies.favoritesLayout.setAvailableHeight(view.height) }
        }
        // The scrollbar's letters follow the rows: each change of the list makes them again.
        adapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() = submitSections()
            override fun onItemRangeChanged(positionStart: Int, itemCount: Int) = submitSections()
            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) = submitSections()
            override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) = submitSections()
            override fun onItemRangeMoved(fromPosition: Int, toPosition: Int, itemCount: Int) = submitSections()
        })
        searchBarScrollListener = SearchBarScrollListener(this, appComponent, recyclerView)
        recyclerView.addOnScrollListener(searchBarScrollListener)
        setUpSearchList()
        statusBarSwipeListener = StatusBarSwipeListener(this, dependencies.networkMonitor, scrollbarView, this,
            (dependencies as AppDependencies).preferences)
        homeButton = layoutInflater.inflate(R.layout.home_button, contentRoot, false)
        contentRoot.addView(homeButton)
        // The button's tap and long press come from the item shown (see HomeButtonController); a
        // fling up on it runs the item's swipe action.
        val buttonFling = GestureDetector(this, object : GestureDetector.SimpleOnGestureListener() {
            override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean =
                velocityY < 0 && dependencies.buttonController.owner?.canDrag(homeButton, velocityY) == true
        })
        homeButton.setOnTouchListener { _, event -> buttonFling.onTouchEvent(event) }
        dependencies.buttonController.setButton(homeButton)
        launch { homeActivityTask() }
        launch { HomeActivityCollectJob(this@HomeActivity) }
        launch {
            dependencies.networkMonitor.recreateHome.collect {
                if (it == HomeEvent.RECREATE_HOME_ACTIVITY) recreate()
            }
        }
    }

    override fun onStart() {
        super.onStart()
        dependencies.searchController = this
        glanceCard.attach()
        isAttached = true
        reload(false, false)
        openPage(intent)
    }

    /**
     * Home pressed again goes back from a page to home itself, and opens the search when home
     * shows and the user chose so (PRESS_HOME_TO_SEARCH).
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        if (!intent.hasExtra(Navigator.EXTRA_TARGET)) closePage()
        if (intent.hasCategory(Intent.CATEGORY_HOME) && lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED) &&
            (dependencies as AppDependencies).preferences.getBoolean("dralalio.launcher.key.PRESS_HOME_TO_SEARCH", false)) {
            openSearch()
        }
    }

    /** Shows the page the intent asks for (Navigator.EXTRA_TARGET), once: the credits. */
    fun openPage(intent: Intent) {
        if (!intent.hasExtra(Navigator.EXTRA_TARGET)) return
        val target = intent.getLongExtra(Navigator.EXTRA_TARGET, -1L)
        intent.removeExtra(Navigator.EXTRA_TARGET)
        closePage()
        if (target == HomeTarget.CREDITS.ordinal.toLong()) {
            val credits = CreditsFragment(dependencies)
            page = credits
            glanceCard.getManager().setRoot(credits)
            credits.attach()
        }
    }

    /** Goes back from the page shown to the card's tree; false when none is shown. */
    fun closePage(): Boolean {
        val shown = page ?: return false
        page = null
        shown.detach()
        glanceCard.getManager().setRoot(glanceCard)
        glanceCard.reload()
        return true
    }

    override fun onDestroy() {
        super.onDestroy()
        dependencies.favoritesLayout.listeners.remove(sectionScrollbarController)
        dependencies.widgetState.observers.remove(searchStateObserver)
    }

    override fun onResume() {
        super.onResume()
        refreshSearchBar()
        dependencies.calendarEvents.refresh(CalendarEvents.MAX_AGE, false)
        dependencies.networkMonitor.run.tryEmit(TabAction.DESKTOP_ON_RESUME)
    }

    override fun onPause() {
        super.onPause()
        dependencies.networkMonitor.run.tryEmit(TabAction.DESKTOP_ON_PAUSE)
    }

    override fun onStop() {
        super.onStop()
        if (dependencies.searchController === this) dependencies.searchController = null
        isAttached = false
        glanceCard.detach()
    }

    /**
     * Builds the card's tree again, while the apps are still [loading] and once they are ready;
     * [animate] is passed on by callers that want the change animated.
     */
    fun reload(loading: Boolean, animate: Boolean) {
        if (!loading) {
            // Apps installed or removed and labels hidden or shown while home was away show.
            dependencies.analytics.loadApps()
            glanceCard.appDrawerItem.update()
            glanceCard.updateSettings(true)
        }
        // A page shown keeps the list until it is closed.
        if (page == null) glanceCard.reload()
    }

    /**
     * The search bar slides in on scroll only when the user turned it on ("KEY_TOOLBAR"), once the
     * rows above the favourites are scrolled away (set again after an unlock or an app forgot it).
     */
    fun refreshSearchBar() {
        searchBarScrollListener.toolbarRequested =
            (dependencies as AppDependencies).preferences.getBoolean("KEY_TOOLBAR", false)
        if (searchBarScrollListener.thresholdPosition == null) {
            searchBarScrollListener.thresholdPosition = adapter.tiles
                .indexOfFirst { it is ComponentItem && it.section == HomeSection.FAVORITES }.takeIf { it >= 0 }
        }
    }

    /** Hands the home rows' sections to the scrollbar, when they changed. */
    fun submitSections() {
        val sections = SectionScrollbarController.sectionsOf(adapter.tiles.filterIsInstance<EpoxyModel>())
        val cache = dependencies.widgetHost
        if (sections.map { it.index to it.style } != cache.defaultSections.map { it.index to it.style }) {
            cache.defaultSections = sections
            cache.sectionAdapter.submit(sections)
        }
    }

    /**
     * The page a swipe on home leads to: the search when home search is on (HOME_SEARCH), else
     * the page of the item the list shows.
     */
    override fun getHomeTarget(): HomeTarget =
        if ((dependencies as AppDependencies).preferences.getBoolean("dralalio.launcher.key.HOME_SEARCH", false)) {
            HomeTarget.SEARCH
        } else {
            glanceCard.getManager().root?.key ?: HomeTarget.HOME
        }

    /**
     * Shows the search bar with the keyboard on its field and the results list in place of home's.
     * A search not yet open starts empty (the recent apps); on first use the permission dialog
     * shows, and the search waits, keeping what is typed, until it has been answered.
     */
    override fun openSearch() {
        val state = dependencies.widgetState
        if (state.current !is SearchScreenState && state.current !is SearchLoadingState) {
            searchBarScrollListener.searchEditText.text?.clear()
            if (dependencies.searchIntegration.getStatus() == SearchIntegration.Status.PERMISSION_PENDING) {
                PermissionDialogState(dependencies, false)
            }
            val helper = dependencies.databaseHelper
            if (helper.allowed) {
                search("")
            } else {
                val loading = SearchLoadingState(state)
                state.current = loading
                helper.register { if (state.current === loading) search(loading.query) }
            }
        }
        findViewById<View>(R.id.home_scrollbar)!!.visibility = View.INVISIBLE
        searchList?.recyclerView?.visibility = View.VISIBLE
        searchBarScrollListener.toolbarBox.visibility = View.VISIBLE
        searchBarScrollListener.searchEditText.requestFocus()
        getSystemService(InputMethodManager::class.java)
            ?.showSoftInput(searchBarScrollListener.searchEditText, InputMethodManager.SHOW_IMPLICIT)
    }

    /** Searches for [query] from now on: each change of the field searches again (SearchBarScrollListener). */
    private fun search(query: String) {
        // Apps removed meanwhile are left out: the store keeps them until its next sync
        val filter = SearchFilter { it !is SearchItem || it.item.isInstalled() }
        val state = SearchScreenState(dependencies, listOf(SearchResultsSource(dependencies)), filter) { _, items ->
            searchAdapter.tiles = items
            searchAdapter.notifyDataSetChanged()
        }
        state.query = query
        dependencies.widgetState.current = state
        SearchQueryExecutor(dependencies, state, dependencies.themeProvider, state.sources, filter, query, state.listener)
    }

    /**
     * The results list: the rows' tiles, each holder made by the home list's tile factory, a tap
     * or long press handed to the row. Leaving search (a back press, a command) gives home's
     * list back.
     */
    private fun setUpSearchList() {
        searchAdapter = HomeTileAdapter(dependencies)
        // Only home's list moves and swipes its tiles: the home data keeps home's adapter
        dependencies.databaseHelper.adapter = adapter
        val list = findViewById<RecyclerView>(R.id.search_list)!!
        list.layoutManager = LinearLayoutManager(this)
        list.adapter = searchAdapter
        list.addOnChildAttachStateChangeListener(object : RecyclerView.OnChildAttachStateChangeListener {
            override fun onChildViewAttachedToWindow(view: View) {
                val holder = list.getChildViewHolder(view) as HomeTileAdapter.TileViewHolder
                searchAdapter.attachClickListener(holder, view)
                searchAdapter.attachLongClickListener(holder, view)
            }

            override fun onChildViewDetachedFromWindow(view: View) {}
        })
        searchList = SearchList(list)
        searchStateObserver = { state ->
            if (state !is SearchScreenState && state !is SearchLoadingState) {
                searchAdapter.tiles = emptyList()
                searchAdapter.notifyDataSetChanged()
                list.visibility = View.GONE
                findViewById<View>(R.id.home_scrollbar)!!.visibility = View.VISIBLE
                getSystemService(InputMethodManager::class.java)
                    ?.hideSoftInputFromWindow(searchBarScrollListener.searchEditText.windowToken, 0)
                searchBarScrollListener.searchEditText.clearFocus()
                searchBarScrollListener.updateToolbarVisibility()
            }
        }
        dependencies.widgetState.observers.add(searchStateObserver)
    }

    /** Back never leaves home: it goes back from a page shown, and while searching it leaves the search. */
    override fun handlesBackPress(): Boolean {
        if (closePage()) return true
        val state = dependencies.widgetState
        if (state.current is SearchScreenState || state.current is SearchLoadingState) state.closeSearch()
        return true
    }

    override fun openAssistant() {
        try {
            startActivity(Intent(Intent.ACTION_ASSIST).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        } catch (e: ActivityNotFoundException) {
            ToastUtils.showToast(this, R.string.error_app_not_available, this, 0)
        }
    }

    /**
     * Hands every touch on the screen to the status-bar swipe listener, which takes the swipes
     * that begin at the top or bottom edge (a gesture-navigation bar's height); the touch goes on
     * to the views as well.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        val edge = resources.getDimension(R.dimen.gesture_peek_status_bar_threshold) * 2
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> swipeFromTop = when {
                ev.y <= edge -> true
                ev.y >= contentRoot.height - edge -> false
                else -> null
            }
            MotionEvent.ACTION_MOVE -> {
                statusBarSwipeListener.onTouch(contentRoot, ev)
                swipeFromTop?.let { statusBarSwipeListener.onSwipeStart(it) }
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                statusBarSwipeListener.onTouch(contentRoot, ev)
                swipeFromTop = null
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    /** A list of search results on the home screen. */
    class SearchList(val recyclerView: RecyclerView)
}
