package app.core

import android.view.View
import android.view.ViewGroup
import org.koin.core.context.GlobalContext

/**
 * The group tile opened inside the home list, so that home can close it again: [scrollbarView] is
 * the opened tile's view, [handleMargin] the type of the group row it was opened from,
 * [sectionHost] the view it was added to and [sectionModel] the rows the list shows. A forced
 * refresh of home closes the tile and scrolls back to that group row.
 */
class SectionProvider {
    var handleMargin: Any? = null
    var scrollbarView: View? = null
    val sectionHost = SectionHost()
    val sectionModel = Rows()

    /** Takes an opened tile out of the view it was added to. */
    class SectionHost {
        fun detach(view: View) {
            (view.parent as? ViewGroup)?.removeView(view)
        }
    }

    /** The rows of the home list, as its manager last handed them to the adapter. */
    class Rows {
        val sections: List<Any>
            get() = GlobalContext.get().get<ItemManager>().models
    }
}
