/*
 * Builds the credits page as a list of rows from four remote-config lists: co-developers,
 * community members, translators and special thanks, with the viewer appended to special thanks.
 * attach does the building on a background dispatcher. It first fills colors with a blue gradient,
 * then adds rows in page order, and each avatar row takes the next color through the shared
 * colorIndex. The finished list becomes children and reaches the adapter only if the page is
 * shown.
 */
package app.core

import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import dralalio.launcher.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class CreditsFragment(services: ScrollbarHost) : TreeItem(services, HomeTarget.CREDITS, null) {

    private val remoteConfig: AnalyticsService = services.analyticsService
    private val addIcon = context.getDrawable(R.drawable.ic_add_24dp)
    private val avatarConfig: AvatarConfig = AvatarConfig(context)
    /** The page's header: the spacer above the first row is as tall as it. */
    private val headerStyle = object { val height = services.favoritesLayout.headerHeight }

    /**
     * Set in attach before any avatar row is made. addSection reads it through colorIndex, so rows
     * get successive gradient colors in the order they appear on the page.
     */
    private var colors: List<Int> = emptyList()
    /**
     * The creator row takes color 0, and each section entry then takes the next one.
     */
    private var colorIndex = 0

    override fun attach() {
        super.attach()
        itemScope!!.launch {
            val items = withContext(Dispatchers.Default) {
                val list = ArrayList<EpoxyModel>()
                val communityMembers = remoteConfig.getList("credits_community_members") ?: emptyList()
                val translators = remoteConfig.getList("credits_translators") ?: emptyList()
                val coDevelopers = remoteConfig.getList("credits_co_developers") ?: emptyList()
                val specialThanks = remoteConfig.getList("credits_special_thanks") ?: emptyList()
                val specialThanksAndYou = specialThanks + (context.getString(R.string.credits_you) + ";✨")
                // Reset here so that a repeated attach starts the gradient again at the creator
                // row.
                colorIndex = 0
                // The + 1 counts the creator avatar. specialThanksAndYou always holds the appended entry, so size
                // is at least 2 and require cannot fail here.
                val size = communityMembers.size + translators.size + coDevelopers.size + specialThanksAndYou.size + 1
                require(size > 0)
                // One color per entry: mid blue to its variant over the first 40%, then on to dark blue.
                val gradient = ArrayList<Int>(size)
                val startColor = ContextCompat.getColor(context, R.color.niagara_mid_blue)
                val middleColor = ContextCompat.getColor(context, R.color.niagara_mid_blue_variant)
                val endColor = ContextCompat.getColor(context, R.color.niagara_dark_blue_variant)
                val total = size.toFloat()
                val split = 0.4f * total
                // For example, with size 10 the split is 4. At i = 2 the color blends start to
                // middle at 2 / 4 = 0.5. At i = 7 it blends middle to end at (7 - 4) / (10 - 4) =
                // 0.5.
                for (i in 0..size) {
                    val position = i.toFloat()
                    gradient += if (position <= split) {
                        ColorUtils.blendARGB(startColor, middleColor, position / split)
                    } else {
                        ColorUtils.blendARGB(middleColor, endColor, (position - split) / (total - split))
                    }
                }
                colors = gradient
                list += SpacerItem(owner, headerStyle.height)
                list += DualTextItem(owner, R.string.pref_credits)
                list += HeaderItem(owner, TitleItem(addIcon, context.getString(R.string.credits_role_creator)))
                list += AvatarItem(owner, avatarConfig, context.getString(R.string.name_creator), color = colors[colorIndex++], subtitleEnd = "\uD83C\uDD71\uFE0F")
                addSection(list, R.string.credits_role_co_developers, coDevelopers)
                addSection(list, R.string.credits_role_community_members, communityMembers)
                addSection(list, R.string.credits_role_translators, translators)
                addSection(list, R.string.credits_role_special_thanks, specialThanksAndYou)
                // A header with a blank title separates the closing row from the credit sections.
                list += HeaderItem(owner, TitleItem(addIcon, " "))
                list += AvatarItem(owner, avatarConfig, context.getString(R.string.made_in_germany),
                        colorRes = R.color.grey_100, subtitleStart = context.getString(R.string.emoji_germany))
                list
            }

            // The following steps run after withContext returns, back on itemScope's dispatcher.
            // The adapter and loadListener are told only when the page is shown; otherwise the
            // rows stay stored in children.
            children = items
            updateScheduler()
            if (isShown()) {
                adapter().setItems(children, false)
                loadListener.onLoaded(this@CreditsFragment)
            }
        }
    }

    /**
     * Adds a titled header and one avatar row per entry, and adds nothing for an empty list. It
     * must run after colors is filled, because each entry uses up the next color.
     */
    private fun addSection(items: MutableList<EpoxyModel>, @StringRes name: Int, entries: List<String>) {
        if (entries.isNotEmpty()) {
            items += HeaderItem(owner, TitleItem(addIcon, context.getString(name)))
            items += entries.map {
                // The split happens at the first ';' only. "Ana;✨" gives the name Ana and the
                // subtitle ✨, "Bob" gives Bob with no subtitle, and "a;b;c" keeps "b;c" as the
                // subtitle.
                val split = it.indexOf(';').let { index ->
                    if (index == -1) {
                        it to null
                    } else {
                        it.substring(0, index) to it.substring(index + 1)
                    }
                }
                AvatarItem(owner, avatarConfig, split.first, color = colors[colorIndex++], subtitleEnd = split.second)
            }
        }
    }

    companion object
}
