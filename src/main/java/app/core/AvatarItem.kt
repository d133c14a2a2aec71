package app.core

import android.view.View
import androidx.core.content.ContextCompat

/**
 * A person in the credits: the name, an optional line of text before and after it ([subtitleStart]
 * and [subtitleEnd], shown as the second line), and a letter avatar in the colour [color]
 * (a colour value) or, when that is 0, the colour resource [colorRes].
 */
class AvatarItem(
    host: ScrollbarHost,
    val config: AvatarConfig,
    val name: String,
    val colorRes: Int = 0,
    val color: Int = 0,
    val subtitleStart: String? = null,
    val subtitleEnd: String? = null,
) : EpoxyModel(host, 22, 412316860432L + name.hashCode()) {

    override fun bind(holder: HomeTileAdapter.TileViewHolder) {
        val row = holder as SecondaryTextViewHolder
        row.titleView.text = name
        val subtitle = listOfNotNull(subtitleStart, subtitleEnd).joinToString(" ")
        row.subtitleView.text = subtitle
        row.subtitleView.visibility = if (subtitle.isEmpty()) View.GONE else View.VISIBLE
        val avatarColor = if (color != 0 || colorRes == 0) color else ContextCompat.getColor(context, colorRes)
        row.iconView.setImageDrawable(config.create(name, avatarColor))
    }

    override fun sameAs(other: EpoxyModel): Boolean =
        other is AvatarItem && other.name == name && other.subtitleStart == subtitleStart &&
            other.subtitleEnd == subtitleEnd && other.color == color && other.colorRes == colorRes
}
