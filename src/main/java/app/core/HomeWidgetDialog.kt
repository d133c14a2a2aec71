package app.core

import android.widget.SeekBar
import android.widget.TextView
import dralalio.launcher.R

/**
 * The dialog that sets the height of a home widget: [changed], when the details sheet chose one,
 * otherwise the widget in the home widget slot. 0 is the widget's own height.
 */
class HomeWidgetDialog : DialogModel() {
    /** The widget the dialog changes, when the details sheet chose it. */
    @JvmField
    var changed: ItemModel? = null

    override fun createController(host: HostScope): DialogPresenter<out DialogModel> =
        HomeWidgetDialogPresenter(host, this)
}

internal class HomeWidgetDialogPresenter(hostScope: HostScope, model: HomeWidgetDialog) :
    FloatingDialogBase<HomeWidgetDialog>(hostScope, model, R.layout.details_widget_dialog) {

    private val widget: ItemModel? = model.changed ?: host.itemRepository.widgetSlot.widget

    init {
        rootView.findViewById<TextView>(R.id.header_text_view)?.setText(R.string.details_widget_height)
        val seekBar = rootView.findViewById<SeekBar>(R.id.details_widget_height)!!
        val maxHeight = host.favoritesLayout.computeSpacing()
        seekBar.max = maxHeight
        seekBar.progress = widget?.height ?: 0
        seekBar.isEnabled = widget != null
        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(bar: SeekBar, progress: Int, fromUser: Boolean) {
                val item = widget ?: return
                if (fromUser) {
                    item.height = progress
                    (host.itemRegistry.get(HomeTarget.HOME) as? AtAGlanceCard)?.refreshWidgetItem()
                }
            }

            override fun onStartTrackingTouch(bar: SeekBar) {}

            override fun onStopTrackingTouch(bar: SeekBar) {
                // The height is stored once the user lets go.
                val item = widget ?: return
                host.widgetManager.launchWidgetJob(item, height = item.height)
            }
        })
    }

    override fun onDismiss() {
        isDismissed = true
        container?.listeners?.remove(this)
        Animations.animateOut(backgroundView)
        container?.animate()?.alpha(0f)?.setDuration(Animations.FAST)?.withEndAction { host.popDialog(this) }
            ?: host.popDialog(this)
    }
}
