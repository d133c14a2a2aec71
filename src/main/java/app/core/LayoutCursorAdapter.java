/*
 * Base cursor adapter that keeps an item layout resource and the system LayoutInflater for
 * subclasses that build row views; the constructor stores the same layout in both layoutResource
 * and itemLayout.
 */
package app.core;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;

import androidx.cursoradapter.widget.CursorAdapter;

public abstract class LayoutCursorAdapter extends CursorAdapter {

    public int layoutResource;
    public int itemLayout;
    public LayoutInflater layoutInflater;

    @Deprecated
    public LayoutCursorAdapter(
            Context context,
            int layout,
            Cursor cursor,
            boolean autoRequery
    ) {
        super(context, cursor, autoRequery);
        layoutResource = layout;
        itemLayout = layout;
        layoutInflater = (LayoutInflater)context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE
        );
    }

}
