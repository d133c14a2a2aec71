package dralalio.launcher.ui

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.core.AppDependencies
import app.core.AtAGlanceCard
import app.core.BaseLauncherActivity
import app.core.DialogOrigin
import app.core.HomeActivityCollectJob
import app.core.HomeEvent
import app.core.HomeTileAdapter
import app.core.ScrollbarHost
import app.core.SearchBarScrollListener
import app.core.SectionScrollbarController
import app.core.TabAction
import app.core.WidgetController
import app.core.homeActivityTask
import dralalio.launcher.R
import dralalio.launcher.scrollbar.ScrollbarHandle
import dralalio.launcher.scrollbar.ScrollbarView
import kotlinx.coroutines.launch

/**
 * The home screen: the list of the "at a glance" card's tree in a [HomeTileAdapter], with its
 * section scrollbar, the search bar that follows the list's scroll and the widget area.
 */
class HomeActivity : BaseLauncherActivity() {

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

    /** The search results list, once search has been opened. */
    var searchList: SearchList? = null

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
        setContentView(R.layout.activity_home)
        contentRoot = findViewById<ViewGroup>(R.id.home_root)!!
        recyclerView = findViewById<RecyclerView>(R.id.home_list)!!
        recyclerView.layoutManager = LinearLayoutManager(this)
        adapter = HomeTileAdapter(appComponent)
        recyclerView.adapter = adapter
        glanceCard = AtAGlanceCard(appComponent, adapter)
        glanceCard.getManager().recyclerView = recyclerView
        widgetController = WidgetController(findViewById<WidgetController.WidgetHost>(R.id.home_widget_host)!!)
        val scrollbarView = findViewById<ScrollbarView>(R.id.home_scrollbar)!!
        sectionScrollbarController = SectionScrollbarController(appComponent, scrollbarView,
            findViewById<ScrollbarHandle>(R.id.home_scrollbar_handle)!!, recyclerView, widgetController)
        scrollbarView.scrollbar = sectionScrollbarController
        searchBarScrollListener = SearchBarScrollListener(this, appComponent, recyclerView)
        recyclerView.addOnScrollListener(searchBarScrollListener)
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
        glanceCard.attach()
        isAttached = true
        reload(false, false)
    }

    override fun onResume() {
        super.onResume()
        refreshSearchBar()
        dependencies.networkMonitor.run.tryEmit(TabAction.DESKTOP_ON_RESUME)
    }

    override fun onPause() {
        super.onPause()
        dependencies.networkMonitor.run.tryEmit(TabAction.DESKTOP_ON_PAUSE)
    }

    override fun onStop() {
        super.onStop()
        isAttached = false
        glanceCard.detach()
    }

    /**
     * Builds the card's tree again, while the apps are still [loading] and once they are ready;
     * [animate] is passed on by callers that want the change animated.
     */
    fun reload(loading: Boolean, animate: Boolean) {
        glanceCard.reload()
    }

    /** The search bar slides in on scroll only when the user turned it on ("KEY_TOOLBAR"). */
    fun refreshSearchBar() {
        searchBarScrollListener.toolbarRequested =
            (dependencies as AppDependencies).preferences.getBoolean("KEY_TOOLBAR", false)
    }

    /** A list of search results on the home screen. */
    class SearchList(val recyclerView: RecyclerView)
}
