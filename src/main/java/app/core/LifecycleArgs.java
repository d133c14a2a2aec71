package app.core;

import android.content.Context;
import android.view.ViewGroup;

/**
 * What a page of the purchase sheet is built with: its context and the view it goes into.
 */
public class LifecycleArgs {
    public final Context context;
    public final ViewGroup parent;

    public LifecycleArgs(Context context, ViewGroup parent) {
        this.context = context;
        this.parent = parent;
    }
}
