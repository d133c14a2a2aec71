/*
 * Loads a product for the session's projection key. If one is found, it prepares the target and
 * hands the product, together with the storage's databaseHelper, to the widget host. A null
 * product ends the job without preparing the target.
 */
package app.core

import java.util.Objects

suspend fun runProductUpdateJob(
    sheet: SimpleDialogSheet,
    target: ProductTarget,
) {
    val host = sheet.host
    val shortcuts = host.shortcuts
    val projectionKey = host.session.projectionKey
    val product = shortcuts.loadProduct(host, projectionKey) ?: return
    target.prepare()
    // The host is read again after loading.
    val current = sheet.host
    val widgetHost = current.widgetHost
    val key = current.storage.databaseHelper
    Objects.requireNonNull(key)
    widgetHost.update(product, key)
}
