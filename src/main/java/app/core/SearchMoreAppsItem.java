package app.core;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import dralalio.launcher.R;
import kotlin.jvm.internal.Intrinsics;

public final class SearchMoreAppsItem extends EpoxyModel {
    public final IconDrawable icon;
    public final String label;
    public final AppInfo appInfo;

    public SearchMoreAppsItem(ScrollbarHost host, AppInfo appInfo) {
        super(host, 22, 412316860420L);

        this.appInfo = appInfo;
        // The label and icon are built once per item, not on every bind.
        label = host.context.getResources().getString(R.string.search_more_apps);
        icon = new IconDrawable(host.context, 0, 2);
    }

    @Override
    public void bind(HomeTileAdapter.TileViewHolder holder) {
        // Any other holder type fails fast here instead of binding to views it lacks.
        if (!(holder instanceof SecondaryTextViewHolder)) {
            throw new IllegalArgumentException("Failed requirement for " + holder);
        }

        SecondaryTextViewHolder row = (SecondaryTextViewHolder)holder;

        row.titleView.setText(label);
        row.titleView.setVisibility(View.VISIBLE);

        row.subtitleView.setVisibility(View.GONE);

        row.iconView.setImageDrawable(icon);
    }

    @Override
    public void onClick(HomeTileAdapter.TileViewHolder holder, View view) {
        final Context context = this.context;

        final String uri = Intrinsics.stringPlus("market://search?q=", Uri.encode(appInfo.packageName));
        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        GeocoderUtilsKt.addTaskFlagsOptional(intent, false, 1);

        Bundle options = Animations.INSTANCE.makeOptions(view);
        if (options == null) {
            options = Animations.INSTANCE.defaultOptions(context);
        }

        // ActivityNotFoundException is caught before the general Exception handler, so a missing
        // store app gets its specific message, and every other failure goes to ErrorReporter.
        try {
            context.startActivity(intent, options);
        } catch (ActivityNotFoundException e) {
            ToastUtils.showToast(context, R.string.error_app_not_available, context, Toast.LENGTH_SHORT);
        } catch (Exception e) {
            ErrorReporter.report(context, R.string.error_unknown, context, Toast.LENGTH_SHORT, e, null);
        }
    }
}
