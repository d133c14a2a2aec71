/*
 * Builds a bottom sheet from a ConfirmableAction. The constructor looks up each child view of the
 * sheet layout, may inflate a custom content layout, and then sets the text, image and visibility
 * for each field. It also wires the two buttons to DialogButtonClickListener with codes 0 and 1.
 * The result field is public and is passed to the dialog's onDialogClosed callback when
 * removeViews runs, so whatever last set it decides what is reported.
 */
package app.core;

import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import dralalio.launcher.R;
import dralalio.launcher.ui.ButtonDefaultBackground;

/**
 * Bottom sheet whose texts, icons, buttons and badge are each hidden when their value in params is
 * null or empty. The result reported on close starts as NEUTRAL.
 */
public class SimpleDialogSheet extends BottomSheetDialogBase<ConfirmableAction> {
	/**
	 * This is read in removeViews and passed to the close callback.
	 */
	public DialogResult result;

	public SimpleDialogSheet(HostScope host, ConfirmableAction params) {
		super(host, params, R.layout.dialog_sheet_simple);

		var headerTextView = (TextView) this.sheetView.findViewById(R.id.header_text_view);
		var contentTextView = (TextView) this.sheetView.findViewById(R.id.content_text_view);
		var largeImageView = (ImageView) this.sheetView.findViewById(R.id.large_image_view);
		var smallImageView = (ImageView) this.sheetView.findViewById(R.id.small_image_view);
		var positiveButton = (TextView) this.sheetView.findViewById(R.id.button_positive);
		var positiveSubtextButton = (TextView) this.sheetView.findViewById(R.id.positive_button_subtext);
		var negativeButton = (TextView) this.sheetView.findViewById(R.id.button_negative);
		var proBadge = this.sheetView.findViewById(R.id.pro_badge);

		this.result = DialogResult.NEUTRAL;

		// Setup optional custom content.
		if (params.layoutRes != 0) {
			// This runs only when a layout resource is given, since zero means no custom content.
			// contentFactory then receives this sheet and the inflated view, so it can bind the
			// view.
			var container = (ViewGroup) this.sheetView.findViewById(R.id.content_view_container);
			container.setVisibility(View.VISIBLE);
			var customView = inflater.inflate(params.layoutRes, container,false);
			container.addView(customView);
			if (params.contentFactory != null) params.contentFactory.invoke(this,customView);
		}

		// Title / Header
		var hasTitle = params.title != null && params.title.length() != 0;
		if (hasTitle) {
			headerTextView.setVisibility(View.VISIBLE);
			headerTextView.setText(params.title);
		} else {
			headerTextView.setVisibility(View.GONE);
		}

		// Content / Main message
		var hasContent = params.message != null;
		if (hasContent) {
			contentTextView.setVisibility(View.VISIBLE);
			// When checked is set, links in the message become tappable and the text is stored as
			// spannable.
			if(params.checked){
				contentTextView.setMovementMethod(LinkMovementMethod.getInstance());
				contentTextView.setText(params.message, TextView.BufferType.SPANNABLE);
			} else {
				contentTextView.setText(params.message);
			}
		} else {
			contentTextView.setVisibility(View.GONE);
		}

		var hasMessage = params.message != null && params.message.length() != 0;
		// This block sets the final state of the content view. An empty message hides it even
		// though the block above made it visible, and the text is set again without the spannable
		// buffer type.
		if (hasMessage) {
			contentTextView.setVisibility(View.VISIBLE);
			contentTextView.setText(params.message);
		} else {
			contentTextView.setVisibility(View.GONE);
		}

		// Small image
		var hasSecondaryIcon = params.secondaryIcon != null;
		if (hasSecondaryIcon) {
			smallImageView.setVisibility(View.VISIBLE);
			// Clearing the tint list shows the drawable in its own colors. Otherwise the layout's
			// tint applies.
			if (!params.tintSmallIcon)
				smallImageView.setImageTintList(null);
			smallImageView.setImageDrawable(params.secondaryIcon);
		} else {
			smallImageView.setVisibility(View.GONE);
		}

		// Large image
		var hasIcon = params.icon != null;
		if (hasIcon) {
			largeImageView.setVisibility(View.VISIBLE);
			largeImageView.setImageDrawable(params.icon);
		} else {
			largeImageView.setVisibility(View.GONE);
		}

		// Positive button
		var positiveText = params.neutralText != null
			? ButtonDefaultBackground.Companion.prepareLabel(params.neutralText, params.positiveText)
			: null;
		// The label exists only when neutralText is non-null. It is built by prepareLabel from
		// neutralText and positiveText, and a null or empty result hides the button.
		var hasPositiveButton = positiveText != null && positiveText.length() != 0;
		if (hasPositiveButton) {
			positiveButton.setVisibility(View.VISIBLE);
			positiveButton.setText(positiveText);
		} else {
			positiveButton.setVisibility(View.GONE);
		}

		// Positive button subtext
		var positiveSubtext = params.negativeText;
		// The subtext comes from negativeText and is hidden when that is null or empty.
		var hasPositiveSubtextButton = positiveSubtext != null && positiveSubtext.length() != 0;
		if (hasPositiveSubtextButton) {
			positiveSubtextButton.setVisibility(View.VISIBLE);
			positiveSubtextButton.setText(positiveSubtext);
		} else {
			positiveSubtextButton.setVisibility(View.GONE);
		}

		// Negative button
		var negativeText = params.checkboxText;
		// The negative button label comes from checkboxText.
		var hasNegativeButton = (negativeText != null && negativeText.length() != 0);
		if (hasNegativeButton) {
			negativeButton.setVisibility(View.VISIBLE);
			negativeButton.setText(negativeText);
		} else {
			negativeButton.setVisibility(View.GONE);
		}

		// Code 0 marks the positive button and 1 the negative one, and both share the same params.
		positiveButton.setOnClickListener(new DialogButtonClickListener(this, params, 0));

		negativeButton.setOnClickListener(new DialogButtonClickListener(this, params, 1));

		// 'PRO' tag
		proBadge.setVisibility(!params.changed ? View.GONE : View.VISIBLE);
	}

	/**
	 * super.removeViews runs first, and the close callback then receives the result as it stands
	 * at that moment. If nothing changed it, that is NEUTRAL.
	 */
	@Override
	public void removeViews() {
		super.removeViews();
		if (dialog.onDialogClosed!= null) {
			dialog.onDialogClosed.invoke(SimpleDialogSheet.this, this.result);
		}
	}

}
