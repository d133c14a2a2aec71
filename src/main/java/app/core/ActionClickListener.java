/*
 * One click listener type serves five different actions. Each constructor stores two operands in
 * first and second and fixes kind, and onClick casts the operands back according to kind and runs
 * the matching action. Kinds 1 and 2 forward a tile click to a handler, kind 3 turns analytics on
 * and saves that choice, kind 4 starts a purchase check, and kind 5 opens a mail about a failed
 * purchase. Only the pairing of constructor and kind keeps the casts in onClick valid.
 */
package app.core;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import dralalio.launcher.R;
import dralalio.launcher.core.LauncherApplication;
import dralalio.launcher.util.PVException;

import java.util.Objects;
import kotlin.jvm.internal.Intrinsics;

public final class ActionClickListener implements View.OnClickListener {
    
    public final Object first;
    public final Object second;

    /**
     * Selects the branch in onClick, and must match the types held in first and second, or the
     * casts there throw ClassCastException.
     */
    public final int kind;

    public ActionClickListener(ListItemTarget target, HomeTileAdapter.TileViewHolder holder) {
        kind = 1;
        this.first = target;
        this.second = holder;
    }

    public ActionClickListener(HomeTileAdapter.TileViewHolder holder, HomeTileAdapter adapter) {
        kind = 2;
        this.first = holder;
        this.second = adapter;
    }

    public ActionClickListener(AnalyticsTarget target, AnalyticsArgs args) {
        kind = 3;
        this.first = target;
        this.second = args;
    }

    public ActionClickListener(LifecycleTarget target, LifecycleArgs args) {
        kind = 4;
        this.first = target;
        this.second = args;
    }

    public ActionClickListener(PurchaseFailureTarget target, PVException error) {
        kind = 5;
        this.first = target;
        this.second = error;
    }

    @Override
    public final void onClick(View clickedView) {
        HomeTileAdapter.TileViewHolder holder;
        TileClickHandler handler;
        switch (kind) {
            case 1:
                ListItemTarget target = (ListItemTarget) first;
                holder = (HomeTileAdapter.TileViewHolder) second;
                // The target may return no handler for this holder, in which case the click is
                // ignored.
                handler = target.getClickHandler(holder);
                if (handler != null) {
                    handler.onItemClick(holder, clickedView);
                }
                break;
            case 2:
                holder = (HomeTileAdapter.TileViewHolder) first;
                HomeTileAdapter adapter = (HomeTileAdapter) second;
                int position = holder.getPosition();
                // A holder without a position cannot index tiles, so the click is dropped.
                if (position != RecyclerView.NO_POSITION) {
                    // The tile is looked up by the holder's current position, so the adapter's
                    // tile list must line up with the positions shown.
                    adapter.tiles.get(position).onItemClick(holder, clickedView);
                }
                break;
            case 3:
                AnalyticsTarget analyticsTarget = (AnalyticsTarget) first;
                AnalyticsArgs args = (AnalyticsArgs) second;
                // Guarded by enabled so that repeated clicks save the setting and enable the
                // service only once.
                if (!analyticsTarget.enabled) {
                    analyticsTarget.enabled = true;

                    PermissionDialogState ownerState = args.state;
                    ownerState.homeSearchEnabled = true;
                    // Written with apply, which updates the in-memory preferences at once and
                    // writes to disk in the background.
                    SharedPreferences.Editor editor = ownerState.owner.settings.sharedPreferences.edit();
                    editor.putBoolean("dralalio.launcher.key.ANALYTICS", true);
                    editor.apply();

                    AnalyticsService service = ownerState.owner.analyticsService;
                    Objects.requireNonNull(service);
                    service.enable();

                    // Only a value equal to TRUE calls proceed right away; false, null or an unset
                    // result launches a PurchaseRetryTask in args.scope instead.
                    if (Intrinsics.areEqual(args.state.resultFuture.getValue(), Boolean.TRUE)) {
                        args.proceed();
                    } else {
                        CoroutineLauncher.launch$default(args.scope, null, null, new PurchaseRetryTask(args, null), 3, null);
                    }
                }
                break;
            case 4:
                LifecycleTarget target3 = (LifecycleTarget) first;
                LifecycleArgs args2 = (LifecycleArgs) second;
                ScrollbarHost appComponent = LauncherApplication.get(args2.context);
                BaseLauncherActivity activity = target3.activity;
                // Only starts the purchase check while the license is not yet verified
                if (!appComponent.license.isVerified()) {
                    // The task runs in the activity's lifecycle scope, so it is cancelled when
                    // that lifecycle is destroyed.
                    CoroutineLauncher.launch$default(LauncherUtilsKt.getLifecycleScope(activity), null, null, new PurchaseCheckTask(target3.featureManager, activity, null), 3, null);
                }
                break;
            // Kind 5, set only by the PurchaseFailureTarget constructor, is handled by this
            // default branch.
            default:
                PurchaseFailureTarget target4 = (PurchaseFailureTarget) first;
                PVException purchaseError = (PVException) second;
                String subject = target4.activity.getString(R.string.purchase_failed_error_mail_subject);
                Activity activity2 = target4.activity;
                // The format arguments are, in order, the error's message, the fixed version
                // string and the entry point read from the error's prefs.
                String text = activity2.getString(R.string.purchase_failed_error_mail_text, new Object[]{purchaseError.getMessage(), "1.3.5", purchaseError.prefs.getEntryPoint()});
                MailLauncher.companion.launch(target4.activity, subject, text, clickedView);
                break;
        }
    }
}
