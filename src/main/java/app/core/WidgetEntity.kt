package app.core

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * A row of the WidgetEntity table: a widget placed on the home screen, with the provider it comes
 * from (user is the profile's serial number) and the host's widget id, which is its key.
 */
@Entity(indices = [Index(value = ["widget_id"], unique = true)])
class WidgetEntity(
    @PrimaryKey(autoGenerate = true) var id: Int,
    @ColumnInfo(name = "package_name") var packageName: String,
    @ColumnInfo(name = "class_name") var className: String,
    var user: Long,
    @ColumnInfo(name = "data_version") var dataVersion: Long,
    @ColumnInfo(name = "widget_id") var widgetId: Int,
    var label: String,
    @ColumnInfo(name = "label_reversed") var labelReversed: String,
    @ColumnInfo(name = "span_x") var spanX: Int,
    var density: Int,
    var flags: Int,
    var state: Int,
) {
    val key: Int
        get() = widgetId
}
