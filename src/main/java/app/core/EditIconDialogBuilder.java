package app.core;

import android.content.Context;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.LauncherApps;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Process;
import android.os.UserHandle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import dralalio.launcher.R;
import dralalio.launcher.dialog.DialogManager;
import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

/**
 * The "edit icon or name" dialog of an item: the name is edited in the details sheet's header.
 * For an app, the icons the installed icon packs have for it are offered, and the one tapped
 * becomes its icon (a CustomIcon row, which the custom-icon upload sends later). Here the item's
 * own icon and name can also be restored (the user's name and custom icons go).
 */
public final class EditIconDialogBuilder implements Function1<ConfirmableAction.Builder, Unit> {
    public final ScrollbarHost host;
    public final ItemBase item;

    public EditIconDialogBuilder(DetailsAdapter adapter) {
        this(adapter.host, adapter.item);
    }

    public EditIconDialogBuilder(ScrollbarHost host, ItemBase item) {
        this.host = host;
        this.item = item;
    }

    @Override
    public Unit invoke(ConfirmableAction.Builder builder) {
        builder.setTitle(R.string.app_options_edit_icon_or_name);
        ConfirmableAction.Builder.setMessage$default(builder, R.string.details_edit_icon_message, false, 2);
        final LauncherActivityInfo activity = item instanceof ActivityEntry ? activity() : null;
        final List<Suggestion> suggestions = activity == null ? new ArrayList<>() : suggestions(activity);
        if (!suggestions.isEmpty()) {
            builder.layoutRes = R.layout.dialog_content_icon_suggestions;
            builder.contentFactory = (sheet, view) -> {
                int size = host.iconShapeManager.getIconSize();
                for (int i = 0; i < suggestions.size(); i++) {
                    Suggestion suggestion = suggestions.get(i);
                    int index = i;
                    ImageView icon = new ImageView(view.getContext());
                    icon.setLayoutParams(new LinearLayout.LayoutParams(size, size));
                    icon.setImageDrawable(suggestion.drawable);
                    icon.setContentDescription(suggestion.pack.label);
                    icon.setOnClickListener(v -> choose(sheet, activity, suggestion, index));
                    ((ViewGroup) view).addView(icon);
                }
                return Unit.INSTANCE;
            };
        }
        // Mask 6: one button, with neither secondary nor tertiary text.
        ConfirmableAction.Builder.setButtons$default(builder, R.string.details_reset_icon_and_name, 0, 0,
                new ResetAction(), 6);
        builder.setButtonAction(R.string.button_cancel, null);
        return Unit.INSTANCE;
    }

    /** An icon an installed icon pack has for the app. */
    private static final class Suggestion {
        final IconPackInfo pack;
        final String resourceName;
        final Drawable drawable;

        Suggestion(IconPackInfo pack, Pair<String, Drawable> found) {
            this.pack = pack;
            this.resourceName = found.getFirst();
            this.drawable = found.getSecond();
        }
    }

    // The app's launcher activity whose icon home shows, as the home tiles find it
    private LauncherActivityInfo activity() {
        LauncherApps launcherApps = (LauncherApps) host.context.getSystemService(Context.LAUNCHER_APPS_SERVICE);
        UserHandle user = item.batchKey.user != null ? item.batchKey.user : Process.myUserHandle();
        List<LauncherActivityInfo> activities = launcherApps == null ? null
                : launcherApps.getActivityList(item.batchKey.packageName, user);
        return activities == null || activities.isEmpty() ? null : activities.get(0);
    }

    // The icons the installed packs have for the activity, in the order the packs are listed; the
    // built-in dots pack draws dots and has none to choose
    private List<Suggestion> suggestions(LauncherActivityInfo activity) {
        List<Suggestion> suggestions = new ArrayList<>();
        for (IconPackInfo pack : host.iconShapeManager.getIconPacks()) {
            if (pack.packageName.equals("~dots~")) continue;
            try {
                Pair<String, Drawable> found = IconPackLoader.find(host.context, pack.packageName,
                        activity.getComponentName(), host.iconShapeManager.getIconDensity());
                if (found != null) suggestions.add(new Suggestion(pack, found));
            } catch (Exception ignored) {
                // A pack that fails to load offers nothing, as it draws nothing
            }
        }
        return suggestions;
    }

    // The app's id, as home and the icon cache give it
    private int appId(LauncherActivityInfo activity) {
        return AppRegistry.appId(activity.getComponentName(), host.userProfiles.getSerialNumberForUser(activity.getUser()));
    }

    /**
     * The user tapped a suggestion: it becomes the app's icon under the applied icon pack, stored
     * as chosen and not yet sent (flags 1), with its image and colour.
     */
    private void choose(SimpleDialogSheet sheet, LauncherActivityInfo activity, Suggestion suggestion, int index) {
        int appId = appId(activity);
        CustomIcon icon = new CustomIcon();
        icon.flags = 1;
        icon.iconPackPackageName = suggestion.pack.packageName;
        icon.iconResourceName = suggestion.resourceName;
        icon.launcherIconPackPackageName = host.iconShapeManager.launcherIconPack();
        icon.suggestionIndex = index;
        try {
            icon.version = (int) host.context.getPackageManager().getPackageInfo(suggestion.pack.packageName, 0).getLongVersionCode();
        } catch (PackageManager.NameNotFoundException ignored) {
            // The pack went meanwhile: no version
        }
        Bitmap bitmap = IconShapeManager.Companion.drawableToBitmap(suggestion.drawable);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        icon.icon = png.toByteArray();
        icon.iconColor = Bitmap.createScaledBitmap(bitmap, 1, 1, true).getPixel(0, 0);
        icon.item = new ItemInfoId(appId, 0);
        host.repository.execute(transaction -> {
            host.database.customIconDao().insert(icon);
            return Unit.INSTANCE;
        });
        host.iconShapeManager.getIconCache().setCustomIcon(appId, icon);
        HomeWallpaper.needsLoad = true;
        DialogManager.tryDismiss(host.dialogManager, sheet.dialog, false, null, 4);
    }

    /** Restores the item's own name and icon. */
    private final class ResetAction implements Function2<SimpleDialogSheet, View, Unit> {
        @Override
        public Unit invoke(SimpleDialogSheet sheet, View view) {
            ItemDetails.setCustomTitle(item, null);
            final LauncherActivityInfo activity = item instanceof ActivityEntry ? activity() : null;
            if (activity != null) {
                final int appId = appId(activity);
                final String launcherIconPack = host.iconShapeManager.launcherIconPack();
                host.repository.execute(transaction -> {
                    host.database.customIconDao().delete(appId, 0, launcherIconPack);
                    return Unit.INSTANCE;
                });
                host.iconShapeManager.getIconCache().setCustomIcon(appId, null);
            }
            HomeWallpaper.needsLoad = true;
            DialogManager.tryDismiss(host.dialogManager, sheet.dialog, false, null, 4);
            return Unit.INSTANCE;
        }
    }
}
