package app.core;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

/**
 * The home button: the shown tree item gives its icon and what a tap and a long press do. The
 * home screen hands over its button view; without an icon the button is hidden.
 */
public final class HomeButtonController {
    public View button;
    public TreeItem owner;

    public void setButton(View button) {
        this.button = button;
        if (owner != null) {
            onButtonChanged(owner);
        }
    }

    public void onButtonChanged(final TreeItem item) {
        owner = item;
        View button = this.button;
        if (button == null) {
            return;
        }
        Drawable drawable = item.getDrawable();
        if (button instanceof ImageView) {
            ((ImageView) button).setImageDrawable(drawable);
        }
        button.setVisibility(drawable == null ? View.GONE : View.VISIBLE);
        button.setOnClickListener(view -> item.onButtonClick(view));
        button.setOnLongClickListener(view -> {
            item.onButtonLongClick(view);
            return true;
        });
    }
}
