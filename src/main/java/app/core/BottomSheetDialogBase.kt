package app.core

import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.coordinatorlayout.widget.CoordinatorLayout
import dralalio.launcher.R
import dralalio.launcher.dialog.DialogDismissView
import com.google.android.material.bottomsheet.BottomSheetBehavior

/**
 * Base class for all the bottom sheet dialogs.
 */
abstract class BottomSheetDialogBase<DM: DialogModel>(host: HostScope, model: DM,
				@LayoutRes dialogLayoutRes: Int
) : DialogBase<DM>(host, model) {
	/** Dialog root layout resource ID. */
	private val layoutRes: Int = dialogLayoutRes
	/** Semi transparent view over the whole screen. */
	@JvmField val scrimView: DialogDismissView = inflater.inflate(R.layout.dialog_background_dimm, host.container, false) as DialogDismissView
	/** Root view of the dialog. */
	private val sheetContainer: ViewGroup = inflater.inflate(R.layout.dialog_sheet_root, host.container, false) as ViewGroup
	/** Outer view of the bottom sheet. */
	@JvmField val sheetView: ViewGroup
	/** Tells if the sheet and scrim may still use hardware layers while the sheet settles. */
	private var hardwareLayersAllowed: Boolean
	/** The bottom sheet behavior. */
	val sheetBehavior: BottomSheetBehavior<View>
	/** True once the dialog has started closing. */
	private var closing = false


//********** Public methods **********

	override fun onPaddingChanged(layout: FavoritesLayout) {
		// Posted so the dismissal runs on a later message-loop pass rather than inside the
		// content-change callback.
		getSheetView().post(DismissAction(this))	// Dismiss the dialog on content change
	}


	/**
	 * Creates the sheet views.
	 */
	init {
		// The scrim is added before the sheet container so it is drawn beneath it.
		host.container.addView(scrimView)
		host.container.addView(sheetContainer)

		// The scrim starts fully transparent; onSlide raises its alpha as the sheet rises.
		scrimView.alpha = 0F
		sheetContainer.setOnClickListener(SheetClickListener(this))

		sheetView = createSheetView()
		hardwareLayersAllowed = true

		// Dialog animation
		val sheetLP = sheetView.layoutParams
		// Construction fails unless the sheet layout sits in a CoordinatorLayout with a
		// BottomSheetBehavior.
		if (sheetLP is CoordinatorLayout.LayoutParams) {
			val sheetBehavior = sheetLP.behavior
			if (sheetBehavior is BottomSheetBehavior<*>) {
				this.sheetBehavior = sheetBehavior as BottomSheetBehavior<View>
				// Starting hidden makes the later open slide the sheet up from below.
				sheetBehavior.state = BottomSheetBehavior.STATE_HIDDEN

				sheetBehavior.addBottomSheetCallback(object: BottomSheetBehavior.BottomSheetCallback() {
					override fun onStateChanged(view: View, newState: Int) {
						if (newState == BottomSheetBehavior.STATE_HIDDEN)
							dismissDialog()

						// Hardware layers are used only while settling; the first other state
						// clears them and they are never re-enabled.
						if (hardwareLayersAllowed)
							if (newState == BottomSheetBehavior.STATE_SETTLING) {
								sheetView.setLayerType(View.LAYER_TYPE_HARDWARE, null)
								scrimView.setLayerType(View.LAYER_TYPE_HARDWARE, null)
							}
							else
								clearLayerTypes()
					}

					override fun onSlide(view: View, slideOffset: Float) {
						// Between hidden and collapsed the offset runs from -1 to 0, e.g. -0.25
						// gives alpha 0.75; above collapsed the scrim stays opaque.
						val alpha = if (slideOffset < 0) slideOffset + 1 else 1F
						scrimView.alpha = alpha
					}
				})
			}
			else throw IllegalArgumentException("The view is not associated with BottomSheetBehavior")
		}
		else throw IllegalArgumentException("The view is not a child of CoordinatorLayout")
	}

	override fun getLayoutResId(): Int = layoutRes

	open fun isSheetDismissible() = true

	/** @return the view holding the sheet content. */
	open fun getSheetView(): View = sheetView

	open fun clearLayerTypes() {
		sheetView.setLayerType(View.LAYER_TYPE_NONE, null)
		scrimView.setLayerType(View.LAYER_TYPE_NONE, null)
		hardwareLayersAllowed = false
	}

	/** Applies a padding at the bottom of the sheet. */
	fun applyBottomInset() {
		val sheetView = getSheetView()
		val bottom = layout.getOccupiedHeight()
		sheetView.setPadding(sheetView.paddingLeft, sheetView.paddingTop, sheetView.paddingRight, bottom)
	}

	override fun onDisposed() {
		super.onDisposed()
		closing = true
		// Hide the sheet, then remove the views once it is hidden.
		if (sheetBehavior.state == BottomSheetBehavior.STATE_HIDDEN) removeViews()	// Already hidden.
		else {	// Remove the views from a callback once the sheet reaches STATE_HIDDEN.
			// The views stay attached until the hide animation reaches STATE_HIDDEN.
			sheetBehavior.addBottomSheetCallback(BottomSheetHiddenCallback( { removeViews() }))
			sheetBehavior.state = BottomSheetBehavior.STATE_HIDDEN
		}
	}

	/** Applies the window insets to the sheet and opens it once laid out. */
	final override fun onGlobalLayout() {
		super.onGlobalLayout()

		sheetContainer.addPaddingListener { view, initialMargins, _, insets ->
			val sheetMLP = view.layoutParams as ViewGroup.MarginLayoutParams
			// Keeps the sheet below the top inset, e.g. inset 24 plus initial margin 8 gives 32.
			sheetMLP.topMargin = insets.top + initialMargins.top
			view.layoutParams = sheetMLP
			// The bottom padding is not updated while the favorites layout animates.
			if (!layout.animating) applyBottomInset()
			val dismissible = isSheetDismissible()

			// Open the sheet unless the dialog is closing
			if (!closing)
				when (sheetBehavior.state) {
					// A non-dismissible sheet opens only to the collapsed height.
					BottomSheetBehavior.STATE_SETTLING -> sheetBehavior.state = if (dismissible) BottomSheetBehavior.STATE_EXPANDED else BottomSheetBehavior.STATE_COLLAPSED
					// An already expanded sheet sends no slide events, so the scrim is set opaque
					// here.
					BottomSheetBehavior.STATE_EXPANDED -> scrimView.alpha = 1F
					BottomSheetBehavior.STATE_HIDDEN -> sheetBehavior.state = if (dismissible) BottomSheetBehavior.STATE_EXPANDED else BottomSheetBehavior.STATE_COLLAPSED
				}
		}
	}

	/**
	 * Called when the bottom sheet is completely hidden, and the views needs to be removed; home
	 * shows again, with the looks of items changed meanwhile.
	 */
	open fun removeViews() {
		host.container.removeView(sheetContainer)
		host.container.removeView(scrimView)
		HomeWallpaper.reloadIfNeeded(host.appComponent)
	}

	final override fun getSheetContainer() = sheetContainer
}
