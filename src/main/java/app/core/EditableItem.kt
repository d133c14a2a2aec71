package app.core

import android.content.Context
import android.os.Process
import android.os.UserHandle
import android.os.UserManager

/**
 * An item kept in the widget table that the user can edit: built from the widget host and its
 * stored row, it carries the row's label and flags. Its id is the row's, in the widget index, so
 * it names the same item as the [ItemModel] of that row.
 */
open class EditableItem(val host: WidgetRepository.Host, val entity: WidgetEntity) : ItemBase(
    BatchKey(entity.packageName, userFor(host.context, entity.user)),
    ItemInfoId(entity.id, ItemModel.WIDGET_INDEX)
) {
    val flags: Int
        get() = entity.flags

    val label: String
        get() = entity.label

    companion object {
        /** The user of a stored serial number; the current user when the profile is gone. */
        private fun userFor(context: Context, serial: Long): UserHandle =
            (context.getSystemService(Context.USER_SERVICE) as UserManager?)?.getUserForSerialNumber(serial)
                ?: Process.myUserHandle()
    }
}
