package app.core

/**
 * Builds the notification dialogs of [controller]; [broken] is set when the listener has access
 * but is not connected.
 */
class ItemsBuilder(val controller: NotificationDotsController, val launcher: AppDependencies) {
    var broken: Boolean = false

    fun showDots(broken: Boolean) {
        this.broken = broken
        launcher.dialogManager.showDialog(DotsDialogFactory(this))
    }
}
