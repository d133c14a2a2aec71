package app.core

import android.view.View
import androidx.core.content.ContextCompat

/**
 * A person in the credits: the name, an optional line of text before and after it ([subtitleStart]
 * and [subtitleEnd], shown as the second line), and a letter avatar in the colour [iconResIdEnd]
 * (a colour value) or, when that is 0, the colour resource [iconRes].
 */
class AvatarItem(
    host: ScrollbarHost,
    val config: AvatarConfig,
    val name: String,
    val iconRes: Int = 0,
    val iconResIdEnd: Int = 0,
    val subtitleStart: String? = null,
    val subtitleEnd: String? = null,
) : EpoxyModel(host, 22, 412316860432L + name.hashCode()) {

    override fun bind(holder: HomeTileAdapter.TileViewHolder) {
        val row = holder as SecondaryTextViewHolder
        row.titleView.text = name
        val subtitle = listOfNotNull(subtitleStart, subtitleEnd).joinToString(" ")
        row.subtitleView.text = subtitle
        row.subtitleView.visibility = if (subtitle.isEmpty()) View.GONE else View.VISIBLE
        val color = if (iconResIdEnd != 0 || iconRes == 0) iconResIdEnd else ContextCompat.getColor(context, iconRes)
        row.iconView.setImageDrawable(config.create(name, color))
    }

    override fun sameAs(other: EpoxyModel): Boolean =
        other is AvatarItem && other.name == name && other.subtitleStart == subtitleStart &&
            other.subtitleEnd == subtitleEnd && other.iconResIdEnd == iconResIdEnd && other.iconRes == iconRes
}
