package app.core

import android.graphics.Point
import android.view.View

/**
 * The dialog model of an item's details sheet (long press on a tile): the item's source, the
 * screen position of the pressed tile, from which the sheet grows and next to which it is placed,
 * the page the tile was on and the item's own label, which the restore button puts back.
 */
class DetailsItem(
    @JvmField val itemSource: DetailsSource,
    @JvmField val position: Point,
    @JvmField val target: HomeTarget,
    @JvmField val text: String
) : DialogModel() {

    /** The source the header reads the item from; the same as [itemSource]. */
    val repository: DetailsSource
        get() = itemSource

    override fun createController(host: HostScope): DialogPresenter<out DialogModel> =
        DetailsDialog(host, this)

    companion object {
        /**
         * Opens the details sheet for the item of [source], pressed at [view]. With [stacked] the
         * dialog now showing stays underneath and comes back once the sheet closes; with
         * [editing] the sheet offers the rows of the favourites editor instead of those of the
         * page now in front.
         */
        fun show(services: ScrollbarHost, view: View, source: DetailsSource,
                 stacked: Boolean = false, editing: Boolean = false) {
            val location = IntArray(2)
            view.getLocationOnScreen(location)
            val target = when {
                editing -> HomeTarget.EDIT_FEED
                else -> services.searchController?.homeTarget ?: HomeTarget.HOME
            }
            val text = source.getItem().displayLabel(services.context)
            val details = DetailsItem(source, Point(location[0], location[1]), target, text)
            services.dialogManager.showDialog(details, !stacked)
        }

        /**
         * The form Java callers use with arguments left at their defaults; each bit of mask marks
         * one argument left out, in declaration order (8 stacked, 16 editing).
         */
        @JvmStatic
        fun show(companion: Companion, services: ScrollbarHost, view: View, source: DetailsSource,
                 stacked: Boolean, editing: Boolean, mask: Int) =
            companion.show(services, view, source, stacked && mask and 8 == 0, editing && mask and 16 == 0)
    }
}
