package app.core;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Process;
import android.view.View;

import kotlin.jvm.functions.Function5;

/**
 * An item of the app lists that the launcher itself provides (one of its actions) rather than an
 * installed app: a title, an icon, and what happens when it is started.
 */
public abstract class LauncherItem extends ItemBase {
    public final AppDependencies dependencies;
    public final Context context;
    public final CharSequence title;
    public final int iconRes;
    public final Drawable icon;
    public final Function5 clickHandler;
    public final int actionId;
    public final boolean hidden;
    public final boolean hasPopup;

    /**
     * itemType and actionId make the item's id; mask marks the arguments the caller left at their
     * defaults.
     */
    public LauncherItem(AppDependencies dependencies, int itemType, CharSequence title, int iconRes, Drawable icon,
                        Function5 clickHandler, int actionId, boolean hidden, boolean hasPopup, int mask) {
        super(new BatchKey(dependencies.context.getPackageName(), Process.myUserHandle()),
                new ItemInfoId(itemType, actionId));
        this.dependencies = dependencies;
        this.context = dependencies.context;
        this.title = title;
        this.iconRes = iconRes;
        this.icon = icon;
        this.clickHandler = clickHandler;
        this.actionId = actionId;
        this.hidden = hidden;
        this.hasPopup = hasPopup;
    }

    public abstract void performAction(ScrollbarHost host, View view, ItemModel model, Bundle options);

    @Override
    public boolean launch(Object host, View view) {
        performAction((ScrollbarHost) host, view, null, null);
        return true;
    }
}
