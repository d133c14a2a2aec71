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
import android.widget.TextView
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.core.AppDependencies
import app.core.AppRegistry
import app.core.AppSelectionSection
import app.core.AtAGlanceCard
import app.core.CalendarEvents
import app.core.ComponentItem
import app.core.BaseLauncherActivity
import app.core.CreditsFragment
import app.core.DialogOrigin
import app.core.EpoxyModel
import app.core.FavoritesSection
import app.core.HiddenAppsSection
import app.core.HomeActivityCollectJob
import app.core.HomeEvent
import app.core.HomeScreenController
import app.core.HomeSection
import app.core.HomeTarget
import app.core.HomeTileAdapter
import app.core.Navigator
import app.core.NotificationBatcher
import app.core.PermissionDialogState
import app.core.ScreenState
import app.core.HomeWallpaper
import app.core.ItemManager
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
import app.core.TileTouchCallback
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
class HomeActivity : BaseLauncherActivity(), HomeScreenController, ItemManager.PageListener {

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
    /** The title of the page opened over home (a selection page), with its done button. */
    lateinit var pageHeader: View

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
        setTheme(dependencies.wallpaperTheme.detailsTheme)
        dependencies.activity = this
        // The home screen's views take the text colours for the wallpaper (light text unless the
        // user chose dark text); the sheets shown over them keep the activity's theme.
        setContentView(layoutInflater.cloneInContext(ContextThemeWrapper(this, dependencies.wallpaperTheme.themeStyle))
            .inflate(R.layout.activity_home, null))
        contentRoot = findViewById<ViewGroup>(R.id.home_root)!!
        recyclerView = findViewById<RecyclerView>(R.id.home_list)!!
        recyclerView.layoutManager = LinearLayoutManager(this)
        adapter = HomeTileAdapter(appComponent)
        glanceCard = AtAGlanceCard(appComponent, adapter)
        // The card is the root of the home tree: the pages opened over home hang under it.
        dependencies.databaseHelper.rootItem = glanceCard
        glanceCard.getManager().recyclerView = recyclerView
        // The list gets the adapter once it holds the card's rows, which the card then keeps
        // up to date (see ItemManager.sync).
        glanceCard.getManager().sync(glanceCard.children, false)
        recyclerView.adapter = adapter
        // Rows are dragged and swiped as the page and the rows allow.
        ItemTouchHelper(TileTouchCallback(adapter)).attachToRecyclerView(recyclerView)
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
            dependencies.preferences)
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
        pageHeader = layoutInflater.inflate(R.layout.home_page_header, contentRoot, false)
        contentRoot.addView(pageHeader)
        glanceCard.getManager().pageListener = this
        openTarget(intent)
        launch { homeActivityTask() }
        launch { HomeActivityCollectJob(this@HomeActivity) }
        launch {
            dependencies.networkMonitor.recreateHome.collect {
                if (it == HomeEvent.RECREATE_HOME_ACTIVITY) recreate()
            }
        }
    }

    /** Opens the page the intent asks for; home pressed while home shows opens the search, when the user chose so (PRESS_HOME_TO_SEARCH). */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        openTarget(intent)
        if (intent.hasCategory(Intent.CATEGORY_HOME) && lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED) &&
            dependencies.preferences.getBoolean("dralalio.launcher.key.PRESS_HOME_TO_SEARCH", false)) {
            openSearch()
        }
    }

    /**
     * The page the intent asks for (Navigator.EXTRA_TARGET: the id of the list whose selection
     * page opens, or the credits' HomeTarget) over home; the system's HOME intent closes the
     * pages opened over home.
     */
    fun openTarget(intent: Intent) {
        val manager = glanceCard.getManager()
        if (!intent.hasExtra(Navigator.EXTRA_TARGET)) {
            if (!intent.hasExtra(Navigator.EXTRA_ANIMATE) && intent.hasCategory(Intent.CATEGORY_HOME)) {
                manager.closeAll()
            }
            return
        }
        val page: TreeItem = when (intent.getLongExtra(Navigator.EXTRA_TARGET, 0L).toInt()) {
            AppRegistry.TYPE_FAVORITES -> FavoritesSection(dependencies)
            AppRegistry.TYPE_HIDDEN -> HiddenAppsSection(dependencies)
            NotificationBatcher.BATCH_GROUP_TYPE -> object : AppSelectionSection(dependencies, dependencies.appRegistry.batch,
                canEdit = false, showShortcuts = false, showFolders = false) {}
            HomeTarget.CREDITS.ordinal -> CreditsFragment(dependencies)
            else -> null
        } ?: return
        manager.closeAll()
        manager.open(page)
    }


    /** The header shows the title of the page opened over home; home has none. */
    override fun onPageChanged(page: TreeItem) {
        val info = if (page === glanceCard) null else page.headerInfo
        pageHeader.visibility = if (info == null) View.GONE else View.VISIBLE
        pageHeader.findViewById<TextView>(R.id.page_title)!!.text = info?.title
        pageHeader.findViewById<View>(R.id.page_done)!!.setOnClickListener { page.onViewClicked(it) }
    }

    override fun onStart() {
        super.onStart()
        dependencies.searchController = this
        glanceCard.attach()
        isAttached = true
        reload(false, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        dependencies.favoritesLayout.listeners.remove(sectionScrollbarController)
        dependencies.widgetState.observers.remove(searchStateObserver)
        if (dependencies.activity === this) dependencies.activity = null
    }

    override fun onResume() {
        super.onResume()
        refreshSearchBar()
        dependencies.calendarEvents.refresh(CalendarEvents.MAX_AGE, false)
        HomeWallpaper.reloadIfNeeded(dependencies)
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
            dependencies.appRegistry.loadApps()
            glanceCard.appDrawerItem.update()
            glanceCard.updateSettings(true)
        }
        glanceCard.reload()
    }

    /**
     * The search bar slides in on scroll only when the user turned it on ("KEY_TOOLBAR"), once the
     * rows above the favourites are scrolled away (set again after an unlock or an app forgot it).
     */
    fun refreshSearchBar() {
        searchBarScrollListener.toolbarRequested =
            dependencies.preferences.getBoolean("KEY_TOOLBAR", false)
        if (searchBarScrollListener.thresholdPosition == null) {
            searchBarScrollListener.thresholdPosition = adapter.tiles
                .indexOfFirst { it is ComponentItem && it.section == HomeSection.FAVORITES }.takeIf { it >= 0 }
        }
    }

    /** Hands the home rows' sections to the scrollbar, when they changed. */
    fun submitSections() {
        val sections = SectionScrollbarController.sectionsOf(adapter.tiles.filterIsInstance<EpoxyModel>())
        val cache = dependencies.itemInfoCache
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
        if (dependencies.preferences.getBoolean("dralalio.launcher.key.HOME_SEARCH", false)) {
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

    /** Back never leaves home: a page opened over home closes, and while searching it leaves the search. */
    override fun handlesBackPress(): Boolean {
        val page = glanceCard.getManager().root
        if (page != null && page !== glanceCard) {
            page.dismiss()
            return true
        }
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
