package app.core

/**
 * Redraws the look settings' preview when a look choice changed: the icon is loaded again in the
 * new shape, size or pack, and the tile drawn with it.
 */
class PreviewIconReloader(
    private val screen: LookSettingsScreen,
    private val host: SettingsView,
    private val callbacks: SettingsPage.Params
) : Runnable {
    override fun run() = screen.loadPreviewIcon()
}
