package app.core;

import android.view.View;

/**
 * Holder of one option row, bound to items of type T.
 */
public abstract class BaseViewHolder<T> extends OptionsAdapter.ViewHolder<T> {

    public BaseViewHolder(View view) {
        super(view);
    }
}
