/*
 * Shows a floating dialog for one item: its icon, an editable title, and two detail lists, placed
 * vertically at the item's tile Y within the favorites layout. When the title gains focus, its
 * text is saved in originalTitle. When focus leaves, an unchanged title dismisses the dialog, and
 * a changed one makes updateButtons swap the info button for a restore button. shouldRename is
 * armed by every title focus change and cleared by the icon, info, restore and unchanged-blur
 * paths. onDismiss reads it to decide whether to commit a rename.
 */
package app.core

import android.app.ActivityOptions
import android.text.InputType
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import dralalio.launcher.R
import dralalio.launcher.ui.MaxLinearLayout
import kotlinx.coroutines.launch

internal class DetailsDialog(
        hostScope: HostScope,
        private val detailsItem: DetailsItem
) : FloatingDialogBase<DetailsItem>(hostScope, detailsItem, R.layout.details_dialog) {

    private val headerText: EditText
    private val infoButton: View
    private val restoreButton: View
    /**
     * Read only in onDismiss, where a true value lets a changed title become a RenameAction.
     */
    private var shouldRename = false
    /**
     * The button state that updateButtons last applied, so the swap animations run only when the
     * state flips.
     */
    private var isModified = false
    private val repository = detailsItem.repository
    private val item = repository.loadItem()
    /**
     * Title text at the moment the header gained focus, used as the baseline on blur and in
     * updateButtons.
     */
    private var originalTitle = ""

    init {
        val iconImageView = rootView.findViewById<ImageView>(R.id.icon_image_view)!!
        headerText = rootView.findViewById<EditText>(R.id.header_text_view)!!
        infoButton = rootView.findViewById<View>(R.id.info_button)!!
        restoreButton = rootView.findViewById<View>(R.id.restore_button)!!

        val recyclerView = contentView.findViewById<RecyclerView>(R.id.recycler_view)!!
        // Both lists use the same detailsItem and differ only in the forSettings flag.
        recyclerView.adapter = DetailsAdapter(host, this, detailsItem, /* forSettings = */ false)
        recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)

        val settingsRecyclerView = contentView.findViewById<RecyclerView>(R.id.recycler_view_2)!!
        settingsRecyclerView.adapter = DetailsAdapter(host, this, detailsItem, /* forSettings = */ true)
        settingsRecyclerView.layoutManager = LinearLayoutManager(settingsRecyclerView.context)

        contentView.visibility = View.VISIBLE

        rootView.visibility = View.VISIBLE
        (rootView as MaxLinearLayout).setMaxHeight(host.favoritesLayout.computeSpacing())

        val isEditable = item.isEditable()

        // icon
        hostScope.launch {
          // Runs in hostScope, so the icon appears only after loadIcon returns.
          val drawable = item.loadIcon()
          iconImageView.setImageDrawable(drawable)
        }
        if (isEditable) {
            iconImageView.setOnClickListener {
                // Clearing the flag keeps a later dismiss from committing the title, unless the
                // header's focus changes again afterwards.
                shouldRename = false
                host.onCustomizing(detailsItem)
                HomeWallpaper.needsLoad = true
            }
        }

        // info
        val isInfoItem = item is ActivityEntry
        // INVISIBLE rather than GONE keeps the button's space in the header.
        infoButton.visibility = if (isInfoItem) View.VISIBLE else View.INVISIBLE
        if (isInfoItem) {
            infoButton.setOnClickListener {
                shouldRename = false
                val intent = (item as ActivityEntry).infoIntent(host.activity)
                val options = ActivityOptions.makeCustomAnimation(
                        host.activity,
                        R.anim.activity_open_enter,
                        R.anim.no_anim)
                // When infoIntent returns null, nothing is started.
                intent?.let { host.activity.startActivity(it, options.toBundle()) }
            }
        }

        // reposition after layout changes
        rootView.addOnLayoutChangeListener { view: View?, _: Int, _: Int, _: Int, _: Int, _: Int, _: Int, _: Int, _: Int ->
            (rootView as MaxLinearLayout).setMaxHeight(host.favoritesLayout.computeSpacing())
            // The dialog's height can change with its content, so Y is clamped again from the
            // tile's Y and the current height.
            rootView.y = host.favoritesLayout.clampTileY(detailsItem.position.y, rootView.height).toFloat()
        }

        headerText.setText(item.title)
        headerText.typeface = host.themeProvider.typefaceStyle.typeface(/* bold = */ true, /* large = */ true)
        headerText.isClickable = isEditable
        headerText.isFocusable = isEditable
        headerText.setRawInputType(InputType.TYPE_CLASS_TEXT)
        // An editable, renamable item keeps suggestions, an editable but non-renamable one turns
        // them off, and a non-editable one gets TYPE_NULL, so it takes no typed input.
        headerText.inputType = if (isEditable) {
            if (!(item is EditableItem && item.isRenamable())) {
                InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS or InputType.TYPE_TEXT_FLAG_MULTI_LINE
            } else {
                InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_MULTI_LINE
            }
        } else {
            InputType.TYPE_NULL
        }
        // Fires on both gaining and losing focus, and either one arms shouldRename.
        headerText.onFocusChangeListener = View.OnFocusChangeListener { view, isFocused ->
            shouldRename = true
            if (isFocused) {
                originalTitle = headerText.text.toString()
                hostScope.launch { host.wallpaperPalette.value.tintTextView(headerText) }
            } else {
                headerText.fadeHint = false
                hostScope.launch { host.wallpaperPalette.value.tintTextView(headerText) }
                view.hideKeyboard()
                // For example, focusing on "Mail" and leaving it as "Mail" disarms the flag, so
                // the dismiss performs no rename.
                if (headerText.text.toString() == originalTitle) {
                    // no change, let's just dismiss
                    shouldRename = false
                    dismiss(animated = true)
                } else {
                    updateButtons()
                }
            }
        }
    }

    fun updateButtons() {
        // Compares against the text held when focus was gained, not against item.title.
        val modified = headerText.text.toString() != originalTitle
        if (this.isModified != modified) {
            this.isModified = modified
            if (modified) {
                infoButton.isClickable = false
                restoreButton.isClickable = true
                // Info fades out over 250 ms, and only then does restore rotate back to 0 and fade
                // in, with its listeners attached.
                infoButton.animate().alpha(0f).setDuration(250L).setInterpolator(Animations.EASE_IN).withEndAction {
                    restoreButton.animate().setDuration(Animations.FAST).setInterpolator(Animations.EASE_OUT).rotation(0f).alpha(1f)
                    restoreButton.onFocusChangeListener = View.OnFocusChangeListener { view, isFocused ->
                        if (isFocused) {
                            restoreButton.showPressed(host.buttonFeedback)
                        } else {
                            restoreButton.showPressed(host.buttonFeedback, false)
                        }
                    }
                    // Returns false in every case, so the press feedback never consumes the event
                    // and the click listener still fires.
                    restoreButton.setOnTouchListener { _, event ->
                        when (event.actionMasked) {
                            MotionEvent.ACTION_DOWN -> {
                                restoreButton.showPressed(host.buttonFeedback)
                                false
                            }
                            MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP -> {
                                restoreButton.showPressed(host.buttonFeedback, false)
                                false
                            }
                            else -> false
                        }
                    }
                    restoreButton.setOnClickListener {
                        headerText.clearFocus()
                        // After clearFocus, whose focus listener arms the rename again
                        shouldRename = false
                        // Writes detailsItem.text in upper case, then re-checks the buttons
                        // against originalTitle.
                        headerText.appearAnimateText(detailsItem.text.uppercase())
                        updateButtons()
                    }
                }
            } else {
                infoButton.isClickable = true
                restoreButton.isClickable = false
                // The spin to -360 leaves the button rotated, so its next appearance turns it back
                // to 0.
                restoreButton.animate().setDuration(250L).alpha(0f).rotation(-360f).setInterpolator(Animations.EASE_IN).withEndAction {
                    infoButton.animate().alpha(1f).setDuration(Animations.FAST).setInterpolator(Animations.EASE_IN)
                }
            }
        }
    }

    override fun updateLayout(favoritesLayout: FavoritesLayout) {
        (rootView as MaxLinearLayout).setMaxHeight(host.favoritesLayout.computeSpacing())
        rootView.y = host.favoritesLayout.clampTileY(detailsItem.position.y, rootView.height).toFloat()
    }

    override fun onDismiss() {
        if (shouldRename) {
            val title = headerText.text.toString()
            // Checked against item.title, so a title that was edited and then typed back to the
            // stored name makes no rename.
            if (title != item.title) {
                // an empty title or one equal to the hint resets the name
                val newTitle = if (title.isEmpty() || title == headerText.hint) null else title
                RenameAction(host, item, newTitle)
                Analytics.log(host.analytics, "details_rename")
            }
        }
        container?.animate()?.alpha(0f)?.scaleY(0.9f)?.scaleX(0.9f)?.setInterpolator(Animations.EASE_IN)?.setDuration(100L)
        // Marked before the exit animation, so the dialog counts as dismissed while it is still
        // fading.
        isDismissed = true
        container?.listeners?.remove(this)
        // The dialog is popped from the host only after the background has finished animating out.
        Animations.animateOut(backgroundView).withEndAction(Runnable { host.popDialog(this) })
    }

    override fun onGlobalLayout() {
        super.onGlobalLayout()
        rootView.y = host.favoritesLayout.clampTileY(detailsItem.position.y, rootView.height).toFloat()
        // The entry animation grows from 0.8 scale and zero alpha, pivoting on the tile's Y, so it
        // seems to open out of the item.
        container?.run {
            scaleX = 0.8f
            scaleY = 0.8f
            alpha = 0f
            pivotX = width / 2.0f
            pivotY = detailsItem.position.y.toFloat()
            animate().scaleY(1f).scaleX(1f).alpha(1f).setInterpolator(Animations.EASE_OUT).setDuration(300L)
        }
    }
}
