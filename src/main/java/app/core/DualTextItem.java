/*
 * Models one list row with a headline and an optional second line of text. The constructor's flag
 * bits decide whether each text is taken from the caller or looked up as a string resource. Two
 * rows count as the same when the base model says so and both texts match. bind writes the texts
 * into a headline view holder and hides the view of any text that is null or empty.
 */
package app.core;

import android.view.View;
import android.widget.TextView;
import kotlin.jvm.internal.Intrinsics;

public final class DualTextItem extends EpoxyModel {
    public final CharSequence primaryText;
    public final CharSequence secondaryText;
    public final boolean showSecondary;

    /**
     * Flag bit 2 clears primaryResId and bit 4 clears secondaryResId before they are read. Bit 8
     * replaces primaryText with the resource string, or with null when the id is zero. For
     * example, flags 12 (4|8) with primaryResId R gives secondaryResId 0 and primaryText
     * getString(R). Bit 16 is not set, so the passed secondaryText stays.
     */
    public DualTextItem(ScrollbarHost host, int primaryResId, int secondaryResId, CharSequence primaryText, CharSequence secondaryText, int flags) {
        super(host, 27, 412316860421L);
        if ((flags & 2) != 0) {
            primaryResId = 0;
        }
        if ((flags & 4) != 0) {
            secondaryResId = 0;
        }
        if ((flags & 8) != 0) {
            primaryText = primaryResId != 0 ? host.context.getString(primaryResId) : null;
        }
        // With bit 16 the secondaryText is the resource string, or null for a zero id, as bit 8
        // does for the primary text; without it the passed secondaryText stays.
        if ((flags & 16) != 0 && secondaryResId != 0) {
            secondaryText = host.context.getString(secondaryResId);
        } else if ((flags & 16) != 0) {
            secondaryText = null;
        }
        this.primaryText = primaryText;
        this.secondaryText = secondaryText;
        // No constructor sets this to anything but true.
        this.showSecondary = true;
    }

    /**
     * The headline row of one string resource, with no second line.
     */
    public DualTextItem(ScrollbarHost host, int primaryResId) {
        this(host, primaryResId, 0, null, null, 4 | 8);
    }

    @Override // app.core.EpoxyModel
    public boolean sameAs(EpoxyModel epoxyModel) {
        return equals(epoxyModel);
    }

    @Override // app.core.EpoxyModel
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof DualTextItem)) {
            return false;
        }
        // Base-model equality must also hold, so rows with matching texts can still differ.
        if (!super.equals(o)) {
            return false;
        }
        CharSequence charSequence = this.primaryText;
        DualTextItem dualTextItem = (DualTextItem) o;
        // Intrinsics.areEqual is null-tolerant, so two null texts count as equal.
        if (!Intrinsics.areEqual(charSequence, dualTextItem.primaryText)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.secondaryText, dualTextItem.secondaryText)) {
            return false;
        }
        return true;
    }

    @Override // app.core.EpoxyModel
    public int hashCode() {
        // The hash depends only on id(), not on either text.
        return id().hashCode();
    }

    @Override // app.core.EpoxyModel
    public void bind(HomeTileAdapter.TileViewHolder holder) {
        // Any other holder type is rejected with an IllegalArgumentException before any view is
        // touched.
        if (!(holder instanceof HomeTileAdapter.HeadlineViewHolder)) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        HomeTileAdapter.HeadlineViewHolder headlineViewHolder = (HomeTileAdapter.HeadlineViewHolder) holder;
        boolean secondaryEmpty = true;
        TextView textView = headlineViewHolder.headerText;
        CharSequence charSequence = this.primaryText;
        // Visibility is set on both branches, so a reused view never keeps the state of an earlier
        // row.
        if ((charSequence == null || charSequence.length() == 0) ^ true) {
            textView.setVisibility(View.VISIBLE);
            textView.setText(charSequence);
        } else {
            textView.setVisibility(View.GONE);
        }
        TextView textView2 = headlineViewHolder.contentText;
        CharSequence charSequence2 = this.secondaryText;
        if (charSequence2 != null && charSequence2.length() != 0) {
            secondaryEmpty = false;
        }
        if (true ^ secondaryEmpty) {
            textView2.setVisibility(View.VISIBLE);
            textView2.setText(charSequence2);
            return;
        }
        textView2.setVisibility(View.GONE);
    }
}
