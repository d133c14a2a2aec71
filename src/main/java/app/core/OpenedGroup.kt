package app.core

import android.view.View
import android.view.ViewGroup
import org.koin.core.context.GlobalContext

/**
 * The group tile opened inside the home list, so that home can close it again: [tile] is the
 * opened tile's view, [groupItem] the item of the group row it was opened from, [parent] the view
 * it was added to and [rows] the rows the list shows. A forced refresh of home closes the tile and
 * scrolls back to that group row.
 */
class OpenedGroup {
    var groupItem: Any? = null
    var tile: View? = null
    val parent = Parent()
    val rows = Rows()

    /** Takes an opened tile out of the view it was added to. */
    class Parent {
        fun detach(view: View) {
            (view.parent as? ViewGroup)?.removeView(view)
        }
    }

    /** The rows of the home list, as its manager last handed them to the adapter. */
    class Rows {
        val all: List<Any>
            get() = GlobalContext.get().get<ItemManager>().models
    }
}
