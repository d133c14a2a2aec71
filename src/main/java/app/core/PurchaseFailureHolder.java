package app.core;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import dralalio.launcher.R;

/**
 * A status page of the purchase sheet: a status text and an action button, both hidden until
 * bindViews fills them.
 */
public abstract class PurchaseFailureHolder {
    public final LifecycleArgs args;
    public final Context context;
    public final View view;
    public final TextView actionView;
    private final TextView statusView;

    public PurchaseFailureHolder(LifecycleArgs args, int layoutRes) {
        this.args = args;
        this.context = args.context;
        this.view = LayoutInflater.from(context).inflate(layoutRes, args.parent, false);
        this.statusView = (TextView) view.findViewById(R.id.status_text_view);
        this.actionView = (TextView) view.findViewById(R.id.action_button);
    }

    public TextView getStatusView() {
        return statusView;
    }

    public abstract void bindViews();
}
