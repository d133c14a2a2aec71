/*
 * Builds the option rows of an item details dialog and carries out the action behind each row. The
 * constructor chooses rows from the item's kind and its source, holds back rows whose ShortcutMode
 * ordinal is above 31 behind a MORE row, and loads the rest into the SortedList inherited from
 * OptionsAdapter. Option.compareTo ranks rows by ShortcutMode declaration order. createOption,
 * createEditPopUpOption and createMediaOption build the rows, and the TitledOption constructor
 * turns a bit mask into icon, text, id, view type and enabled state. onOptionClicked logs an
 * analytics event and acts through the host's registry lists, dialog manager, repository and
 * preferences; unless its branch returns early, it then clears the dialog stack and dismisses the
 * dialog.
 */
package app.core;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SortedList;

import dralalio.launcher.R;
import dralalio.launcher.dialog.DialogManager;
import dralalio.launcher.settings.SettingsActivity;
import dralalio.launcher.util.SwitchCaseException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import kotlin.NoWhenBranchMatchedException;
import kotlin.Lazy;
import kotlin.jvm.internal.Lambda;
import kotlin.collections.CollectionsKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

/**
 * Row adapter for the details dialog; rows are Option instances, and each row's view type is the
 * layout resource from Option.getViewType, which onCreateViewHolder maps back to a holder class.
 */
public final class DetailsAdapter extends OptionsAdapter<DetailsAdapter.Option> {

    /**
     * Shared dependency holder; the click handler reaches settings, analytics, registry lists,
     * dialog manager, repository, preferences and database through it.
     */
    public final ScrollbarHost host;
    /**
     * Dismissed by onOptionClicked after every action that ends in break.
     */
    public final DetailsDialog dialog;
    /**
     * Supplies the item source, and the HomeTarget that addOptionsFor uses to tell home and feed
     * editing apart from other targets.
     */
    public final DetailsItem details;
    public final Context context;

    /**
     * Item whose options are shown, read once from the source at construction; the click actions
     * that add to or remove from registry lists act on this object.
     */
    public final ItemBase item;
    /**
     * Its runtime type picks the footer rows: a DetailsItemSource adds an edit row for the parent,
     * and a DetailsLauncher adds the button gesture rows.
     */
    public final DetailsSource itemSource;

    /**
     * Lazily builds the single MORE row. The same instance is added in the constructor and later
     * removed when ordinal 31 is clicked, so the removal can find it.
     */
    public final Lazy lazyMoreOption;
    /**
     * Lazily built header info, reused for the pro row's title and summary and for the info button
     * action.
     */
    public final Lazy lazyHeader;

    // Options whose ordinal lies behind MORE; only shown after expanding
    public final List<Option> hiddenOptions;

    /**
     * forSettings selects the settings-screen rows and skips every item-dependent row. item and
     * itemSource are assigned before any row list is built because addOptionsFor and
     * createEditPopUpOption read them, and lazyHeader exists before the pro branch calls
     * getHeaderOption.
     */
    public DetailsAdapter(ScrollbarHost host, DetailsDialog dialog, DetailsItem details, boolean forSettings)
    {
        super(Option.class, null, 2);

        this.host = host;
        this.dialog = dialog;
        this.details = details;
        this.context = host.context;

        final class MoreOptionInitializer extends Lambda implements Function0 {
            public MoreOptionInitializer() {
                super(0);
            }

            @Override
            public Object invoke() {
                // Each MORE row gets a fresh id from IdGenerator, and AlwaysEnabledOption keeps it
                // clickable even though a plain Option reports itself disabled.
                long id = IdGenerator.nextId();
                return new AlwaysEnabledOption(ShortcutMode.MORE, id, OptionViewType.DVT_MORE);
            }
        }
        this.lazyMoreOption = CoroutineLauncher.lazy(3, new MoreOptionInitializer());
        this.item = details.itemSource.getItem();
        this.itemSource = details.itemSource;

        final class HeaderInitializer extends Lambda implements Function0 {
            public HeaderInitializer() {
                super(0);
            }

            @Override
            public Object invoke() {
                // Built for the details scope; getHeaderOption returns this same value on every
                // later call.
                return DetailsAdapter.this.host.features.createHeader(true, CoroutineScopeProvider.DETAILS);
            }
        }
        this.lazyHeader = CoroutineLauncher.lazy(3, new HeaderInitializer());

        // Collects every row for the item before the split into shown and hidden rows below.
        final List<Option> defaultItems = new ArrayList<>();

        if (forSettings) {
            defaultItems.add(createOption(ShortcutMode.OPEN_SETTINGS));

            // The pro row takes its title and summary from the header. Mask 940 loads the icon
            // from its resource but, because bits 16 and 64 are clear, keeps the passed title and
            // summary instead of resolving resource ids. It also generates an id, forces the
            // default view type and enables the row.
            if (host.features.getSettings().proEnabled) {
                final CharSequence title = getHeaderOption().title;
                final CharSequence summary = getHeaderOption().summary;
                final Option proOption = new TitledOption(
                        ShortcutMode.OPEN_PRO_SCREEN,
                        R.drawable.ic_niagara_outlined_with_spark,
                        null,
                        0,
                        title,
                        0,
                        summary,
                        0L,
                        null,
                        false,
                        940);
                defaultItems.add(proOption);
            }
        } else {
            final List<Option> items;
            // An activity gets the full option set from addOptionsFor.
            if (item instanceof ActivityEntry) {
                items = new ArrayList<>();
                addOptionsFor(item, items);
            } else if (item instanceof EditableItem) {
                EditableItem editable = (EditableItem) item;

                final ShortcutMode pinAndAddToAppList = ShortcutMode.SHORTCUT_PIN_AND_ADD_TO_APP_LIST;

                final List<Option> list = new ArrayList<>();

                // The prominent pop-up edit row is only for editable items not reached through a
                // parent's child source. In that case the footer offers the parent's edit row
                // instead.
                if (ItemDetails.isEditable(editable) && !(itemSource instanceof DetailsItemSource)) {
                    final Option popUpOption = createEditPopUpOption(ShortcutMode.EDIT_POP_UP_PROMINENT, editable);
                    list.add(popUpOption);
                }

                // A pinned item gets the activity-style rows plus one app-list row; an unpinned
                // one gets only the two pin rows.
                if (ItemDetails.isPinned(editable)) {
                    addOptionsFor(item, list);

                    // Only one app-list row appears: remove when the item is already listed,
                    // otherwise pin-and-add together with removal from feeds.
                    if (ItemDetails.isInAppList(editable)) {
                        list.add(createOption(ShortcutMode.SHORTCUT_REMOVE_FROM_APP_LIST));
                    } else {
                        // Add to app list
                        list.add(createOption(pinAndAddToAppList));
                        list.add(createOption(ShortcutMode.SHORTCUT_REMOVE_FROM_FEEDS));
                    }
                } else {
                    // An unpinned editable item is offered pinning to favorites and, through the
                    // local alias, pinning to the app list.
                    list.add(createOption(ShortcutMode.SHORTCUT_PIN_AND_ADD_TO_FAVORITES));
                    // Pin and add to app list
                    list.add(createOption(pinAndAddToAppList));
                }

                items = list;
            } else if (item instanceof ItemModel) {

                // Widget rows; resize, replace and remove are always offered.
                items = new ArrayList<>();

                items.add(createOption(ShortcutMode.WIDGET_RESIZE));

                final ItemModel widget = (ItemModel) item;

                // The fill-screen and replace-clock rows are left out when ItemDetails.isFullWidth
                // reports true for this widget.
                if (!ItemDetails.isFullWidth(widget, 128)) {
                    items.add(createOption(ShortcutMode.WIDGET_FILL_SCREEN));
                    items.add(createOption(ShortcutMode.WIDGET_REPLACE_CLOCK));
                }

                items.add(createOption(ShortcutMode.WIDGET_REPLACE));
                items.add(createOption(ShortcutMode.WIDGET_REMOVE));

            } else if (item instanceof SingleShortcut) {

                // Single shortcuts and launcher actions share the same two pin rows.
                items = createShortcutOptions();

            } else if (item instanceof LauncherActionItem) {

                items = createShortcutOptions();

            } else {
                // Unknown item kinds get no item rows, but the footer below can still add some.
                items = CollectionsKt.emptyList();
            }

            final List<Option> footerItems;
            if (itemSource instanceof DetailsItemSource) {
                DetailsItemSource childSource = (DetailsItemSource) itemSource;

                // Targets the parent item, which the case 2, 3 and 33 branch of onOptionClicked
                // reads back from the same DetailsItemSource when this row is clicked.
                Option popUpOption = createEditPopUpOption(ShortcutMode.EDIT_PARENT_POP_UP, childSource.parent);
                footerItems = Collections.singletonList(popUpOption);
            } else if (itemSource instanceof DetailsLauncher) {
                // Three rows for the launcher button, each with mask 1012: icon and title from
                // resources, no summary, a fresh id, the default view type, and enabled.
                final List<Option> list = new ArrayList<>();

                final ShortcutMode iconType = ShortcutMode.NIAGARA_BUTTON_TAP_ACTION;
                list.add(new TitledOption(
                        iconType,
                        R.drawable.ic_gesture_touch,
                        null,
                        R.string.app_option_fab_tap_action,
                        null,
                        0,
                        null,
                        0L,
                        null,
                        false,
                        1012));

                final ShortcutMode iconTypeUp = ShortcutMode.NIAGARA_BUTTON_SWIPE_UP_ACTION;
                list.add(new TitledOption(
                        iconTypeUp,
                        R.drawable.ic_gesture_swipe_up,
                        null,
                        R.string.app_option_fab_swipe_up_action,
                        null,
                        0,
                        null,
                        0L,
                        null,
                        false,
                        1012));

                final ShortcutMode gearType = ShortcutMode.NIAGARA_BUTTON_ICON_TYPE;
                list.add(new TitledOption(
                        gearType,
                        R.drawable.ic_niagara_outlined,
                        null,
                        R.string.app_option_fab_use_niagara_icon,
                        null,
                        0,
                        null,
                        0L,
                        null,
                        false,
                        1012));

                footerItems = list;
            } else {
                footerItems = CollectionsKt.emptyList();
            }

            // Item rows first, then footer rows; the SortedList then orders them.
            final List<Option> options = ListUtils.concat(items, footerItems);
            defaultItems.addAll(options);
        }

        // ShortcutMode ordinals above 31 (0x1f) go to hiddenOptions. For example, a row with
        // ordinal 34 or 36 waits behind MORE, while a row with ordinal 7 stays visible.
        final List<Option> list = new ArrayList<>();
        for (Option option : defaultItems) {
            if (option.option.ordinal() > 0x1f) {
                list.add(option);
            }
        }
        hiddenOptions = list;

        SortedList<Option> items = this.items;
        // With nothing hidden, every row is shown and no MORE row is added.
        if (hiddenOptions.isEmpty()) {
            items.addAll(defaultItems);
        } else {
            final List<Option> shownOptions = new ArrayList<>();
            for (Option option : defaultItems) {
                // Only ordinals below 31 are shown up front; ordinal 31 is the expand action
                // handled in onOptionClicked.
                if (option.option.ordinal() < 0x1f) {
                    shownOptions.add(option);
                }
            }
            // Reading the lazy value creates the MORE row here, and case 31 later removes this
            // same instance.
            shownOptions.add((Option) lazyMoreOption.getValue());
            items.addAll(shownOptions);
        }
    }

    /**
     * Static click entry for a row. holder is the tapped view holder and view the clicked view; a
     * null view is tolerated when computing launch bounds. Disabled rows are ignored, so the info
     * rows built with mask 222 and the divider never trigger an action.
     */
    public static final void onOptionClicked(DetailsAdapter adapter, Option clicked, Object holder, View view) {
        Objects.requireNonNull(adapter);
        if (clicked.isEnabled()) {
            // Stays null unless a usage-stats intent exists; case 10 reads null as no launch
            // having been attempted.
            Boolean launched = null;
            // Starts true and is cleared only by a refused upgrade or a failed launch. Cases 18
            // and 28 read it while it is still true.
            boolean succeeded = true;
            if (holder instanceof SwitchViewHolder) {
                // Negates the switch's current state, giving the state it will have after the
                // toggle in SwitchOption.onClick. For example, an unchecked switch yields true,
                // and the item is added to the media apps.
                final boolean isChecked = !((SwitchViewHolder) holder).switchView.isChecked();

                int ordinal = clicked.option.ordinal();
                // Only the two media modes, ordinals 15 and 34, are built as switches by
                // createMediaOption.
                if (ordinal != 15 && ordinal != 34) {
                    throw new SwitchCaseException(clicked.option);
                }
                // Without pro, the upgrade screen is shown and neither the media list nor the
                // switch changes.
                if (!adapter.host.features.getSettings().isPro) {
                    adapter.host.features.showUpgrade(null, CoroutineScopeProvider.UNKNOWN);
                    succeeded = false;
                } else if (isChecked) {
                    adapter.host.appRegistry.mediaApps.add(adapter.item);
                } else {
                    adapter.host.appRegistry.mediaApps.remove(adapter.item);
                }
                // The code after both branches still clears the dialog stack and dismisses this
                // dialog, for switch rows too.
                if (succeeded) {
                    clicked.onClick((RecyclerView.ViewHolder) holder, view);
                }
            } else {
                String event;

                Analytics analytics = adapter.host.analytics;
                ShortcutMode option = clicked.option;

                Objects.requireNonNull(analytics);
                // Maps ordinals to analytics event names. Paired actions share one name, such as 7
                // and 9 for adding a favorite, and unlisted ordinals log nothing.
                switch (option.ordinal()) {
                    case 4: {
                        event = "details_mu_bl_add";
                        break;
                    }
                    case 5: {
                        event = "details_mu_bl_remove";
                        break;
                    }
                    case 6: {
                        event = "details_blacklist_remove";
                        break;
                    }
                    case 7:
                    case 9: {
                        event = "details_favorites_add";
                        break;
                    }
                    case 10: {
                        event = "details_usage_stats";
                        break;
                    }
                    case 11: {
                        event = "details_blacklist_add";
                        break;
                    }
                    case 13: {
                        event = "details_uninstall";
                        break;
                    }
                    case 15:
                    case 34: {
                        event = "details_media_expanded";
                        break;
                    }
                    case 21:
                    case 22: {
                        event = "details_shortcut_add";
                        break;
                    }
                    default: {
                        event = null;
                    }
                }
                if (event != null) {
                    Analytics.logEvent(analytics, event, null, 2);
                }

                // Performs the action. Cases ending in break fall through to the shared stack
                // clearing and dismissal. Cases that return (16, 17, 18, 25, 28, 31, 35) skip that
                // step; each of them opens a dialog, hands the widget to the dialog on top of the
                // stack, or expands this list.
                switch (clicked.option.ordinal()) {
                    case 1: {
                        // Store intent for the item's package; task flags and source bounds are
                        // added before launch.
                        Intent intent = IntentFactory.createStoreIntent(adapter.context, adapter.item.batchKey.packageName);
                        Context context = adapter.context;
                        GeocoderUtilsKt.addTaskFlagsOptional(intent, false, 1);
                        intent.setSourceBounds(view == null ? null : ViewInflater.getBounds(view));
                        Animations helper = Animations.INSTANCE;
                        Bundle bundle = helper.getOptions(view);
                        // Falls back to context-based options when the view yields none.
                        Bundle options = bundle == null ? helper.getFallbackOptions(context) : bundle;
                        try {
                            // A missing handler shows a short error toast and any other failure is
                            // reported; either way the branch ends and the dialog is still
                            // dismissed.
                            context.startActivity(intent, options);
                            break;
                        } catch (ActivityNotFoundException e) {
                            ToastUtils.showToast(context, R.string.error_app_not_available, context, 0);
                            break;
                        } catch (Exception e) {
                            ErrorReporter.report(context, R.string.error_unknown, context, 0, e, null);
                            break;
                        }
                    }
                    case 2:
                    case 3:
                    case 33: {
                        // The parent is used only for EDIT_PARENT_POP_UP. The cast holds because
                        // the constructor creates that row only when itemSource is a
                        // DetailsItemSource.
                        ItemBase data = clicked.option == ShortcutMode.EDIT_PARENT_POP_UP
                                ? ((DetailsItemSource) adapter.itemSource).parent
                                : adapter.itemSource.getItem();

                        // Loads the chosen item's data in a coroutine launched on the host,
                        // handing it this adapter.
                        CoroutineLauncher.launch(adapter.host, null, null,
                                new RepositoryLoadCoroutine(adapter, data, null), 3, null);
                        break;
                    }
                    // Cases 4 to 6 only edit registry lists. When the dialog is next built,
                    // addOptionsFor reads these lists to choose the suggestion and blacklist rows.
                    case 4:
                        adapter.host.appRegistry.suggestionsBlacklist.add(adapter.item);
                        break;
                    case 5:
                        adapter.host.appRegistry.suggestionsBlacklist.remove(adapter.item);
                        break;
                    case 6:
                        adapter.host.appRegistry.blacklist.remove(adapter.item);
                        break;
                    // Both favorite-add modes add the item, then reload the repository.
                    case 7:
                    case 9: {
                        adapter.host.appRegistry.favorites.add(adapter.item);
                        adapter.host.repository.load();
                        break;
                    }
                    case 8: {
                        adapter.host.navigator.navigate((long) AppRegistry.TYPE_FAVORITES, true);
                        break;
                    }
                    // Usage stats apply only to activities, and any other item fails the
                    // requirement. addOptionsFor offers this row only for an ActivityEntry with a
                    // usage-stats intent.
                    case 10: {
                        ItemBase target = adapter.item;
                        if (!(target instanceof ActivityEntry)) {
                            throw new IllegalArgumentException("Failed requirement.");
                        }
                        ActivityEntry entry = (ActivityEntry) target;
                        Intent intent = (Intent) ItemDetails.getUsageStatsIntent(entry).getValue();
                        if (intent != null) {
                            Context context = ItemDetails.getContext(entry);
                            GeocoderUtilsKt.addTaskFlagsOptional(intent, false, 1).setSourceBounds(view == null ? null : ViewInflater.getBounds(view));
                            Animations helper = Animations.INSTANCE;
                            Bundle bundle = helper.getOptions(view);
                            Bundle options = bundle == null ? helper.getFallbackOptions(context) : bundle;
                            try {
                                context.startActivity(intent, options);
                            } catch (ActivityNotFoundException e) {
                                ToastUtils.showToast(context, R.string.error_app_not_available, context, 0);
                                succeeded = false;
                            } catch (Exception e) {
                                ErrorReporter.report(context, R.string.error_unknown, context, 0, e, null);
                                succeeded = false;
                            }
                            // A launch attempt leaves launched true or false, so the fallback
                            // toast below fires only when no intent was found.
                            launched = succeeded;
                        }
                        if (launched == null) {
                            Context context = ItemDetails.getContext(entry);
                            ToastUtils.showToast(context, R.string.error_unknown, context, 0);
                        }
                        break;
                    }
                    case 11:
                    case 36: {
                        // Both blacklist-add modes run the same coroutine on the item and host.
                        CoroutineLauncher.launch(adapter.host, null, null, new ShortcutCoroutine(adapter.item, adapter.host, null), 3, null);
                        break;
                    }
                    case 13:
                    case 24:
                        ItemDetails.onAction(adapter.item, adapter.host);
                        break;
                    case 14: {
                        // The package is keyed by its name plus the database id of its user,
                        // passed as a single PackageKey in a singleton list.
                        BatchKey key = adapter.item.batchKey;
                        String packageName = key.packageName;
                        long userId = adapter.host.database.getId(key.user);
                        PackageKey packageKey = new PackageKey(packageName, userId);
                        ScrollbarHost host = adapter.host;
                        List<PackageKey> packages = Collections.singletonList(packageKey);
                        new ShortcutRemover(host, packages, 1);
                        break;
                    }
                    case 16: {
                        ItemModel widget = (ItemModel) adapter.item;
                        // For a full-width widget, the top of the dialog stack must be a
                        // HomeWidgetDialog. The widget is handed to it through its changed field,
                        // and only this dialog is dismissed; the stack is not cleared.
                        if (ItemDetails.isFullWidth(widget, 128)) {
                            DialogModel entry = adapter.host.dialogManager.getDialogStack().peek();
                            if (!(entry instanceof HomeWidgetDialog)) {
                                throw new IllegalArgumentException("Failed requirement.");
                            }
                            ((HomeWidgetDialog) entry).changed = widget;
                            adapter.dialog.dismiss();
                            return;
                        }
                        // Otherwise a new HomeWidgetDialog is shown, and the method returns
                        // without dismissing this dialog.
                        DialogManager.showDialog(adapter.host.dialogManager, new HomeWidgetDialog(), false, null, 6);
                        return;
                    }
                    case 17: {
                        AppDependencies dependencies = adapter.host;
                        // The replace-clock dialog starts from the stored swap preference, which
                        // is false when unset.
                        boolean swapped = dependencies.preferences.getBoolean("dralalio.launcher.key.SWAP_CLOCK_WITH_WIDGET", false);
                        DialogManager.show(dependencies.dialogManager, false, false, new ReplaceClockDialogBuilder(swapped, dependencies), 3);
                        return;
                    }
                    case 18: {
                        AppDependencies dependencies = adapter.host;
                        ItemModel widget = (ItemModel) adapter.item;
                        // succeeded is still true at this point, so the flag is just widget.mode ==
                        // 1.
                        boolean fillsScreen = ItemDetails.getMode(widget) != ItemDetails.WIDGET_MODE_FILL_SCREEN ? false : succeeded;
                        DialogManager.show(dependencies.dialogManager, false, false, new FillScreenDialogBuilder(fillsScreen, widget), 3);
                        return;
                    }
                    case 19: {
                        // Launched with the adapter so the coroutine can reach its host and item.
                        CoroutineLauncher.launch(adapter.host, null, null, new ReplaceWidgetCoroutine(adapter, null), 3, null);
                        break;
                    }
                    case 20:
                        ItemDetails.onAction(adapter.item, adapter.host);
                        break;
                    case 21:
                        // Posted to the main looper, so the task runs as a later message rather
                        // than within this call.
                        new Handler(Looper.getMainLooper()).post(new PinToFavoritesTask(adapter));
                        break;
                    case 22:
                    case 23:
                        // Both app-list shortcut modes use one task, which is given the clicked
                        // row.
                        new Handler(Looper.getMainLooper()).post(new ShortcutAppListTask(adapter, clicked));
                        break;
                    case 25:
                        // Opens a HomeWidgetDialog and returns, so neither the stack nor this
                        // dialog is touched.
                        DialogManager.showDialog(adapter.host.dialogManager, new HomeWidgetDialog(), false, null, 6);
                        return;
                    case 26:
                        // The cast relies on the constructor, which builds the button tap,
                        // swipe-up and icon rows only in its DetailsLauncher branch.
                        adapter.handleSettingOption(((DetailsLauncher) adapter.itemSource).tapAction);
                        break;
                    case 27:
                        adapter.handleSettingOption(((DetailsLauncher) adapter.itemSource).swipeUpAction);
                        break;
                    case 28: {
                        // succeeded is still true here, so ownIcon is true only when the stored
                        // icon type is 2; with the default of 1 it is false.
                        boolean ownIcon = adapter.host.preferences.getInt("dralalio.launcher.key.FAB_ICON_TYPE", 1) != 2
                                ? false : succeeded;
                        DialogManager.show(adapter.host.dialogManager, false, false, new FabIconDialogBuilder(adapter, ownIcon), 3);
                        return;
                    }
                    case 29: {
                        // Opens settings from the clicked view; the dialog is dismissed
                        // afterwards.
                        SettingsActivity.Companion.launch(adapter.host, view);
                        break;
                    }
                    case 30: {
                        // Delegates to the info button of the same header that supplies the pro
                        // row text.
                        adapter.getHeaderOption().infoButton.onClick(view);
                        break;
                    }
                    case 31: {
                        SortedList<Option> items = adapter.items;
                        long id = IdGenerator.nextId();
                        // Adds a divider row, which as a plain Option is never enabled, then every
                        // hidden row; Option.compareTo decides where each one lands.
                        items.add(adapter.new Option(ShortcutMode.EXPANDED_DIVIDER, id, OptionViewType.DVT_DIVIDER));
                        items.addAll(adapter.hiddenOptions);
                        Option value = (Option) adapter.lazyMoreOption.getValue();
                        // If the MORE row is already gone, nothing is removed and no change is
                        // signalled; otherwise the RecyclerView animates the single removal.
                        items.remove(value);
                        // Returning skips the dismissal, so the dialog stays open on the expanded
                        // list.
                        return;
                    }
                    case 35:
                        // Opens the icon editor with this adapter and returns without dismissing.
                        DialogManager.show(adapter.host.dialogManager, false, false, new EditIconDialogBuilder(adapter), 3);
                        return;
                    // Any ordinal without a branch throws. Disabled rows never reach this point
                    // because of the isEnabled check above.
                    default: {
                        throw new SwitchCaseException(clicked.option);
                    }
                }
            }
            // Empties the dialog stack before dismissing this dialog.
            adapter.host.dialogManager.getDialogStack().clear();
            adapter.dialog.dismiss();
        }
    }

    /**
     * Maps a ShortcutMode ordinal to a ready row. Mask 1012 rows get an icon and title from
     * resources and no summary. Mask 980 rows also load their summary resource, as for ordinals 4,
     * 5, 6 and 9. Both masks generate a fresh id, force the default view type and enable the row.
     * Some modes share a row, such as 7 and 21 both giving the favorite row.
     */
    public final Option createOption(ShortcutMode option) {
        Option row;
        switch (option.ordinal()) {
            case 1:
                row = new TitledOption(
                        option,
                        R.drawable.ic_get_app_24dp,
                        null,
                        R.string.app_options_install,
                        null,
                        0,
                        null,
                        0L,
                        null,
                        false,
                        1012);
                break;
            case 4:
                row = new TitledOption(
                        option,
                        R.drawable.ic_block_white_24dp,
                        null,
                        R.string.app_options_suggestion_remove,
                        null,
                        R.string.app_options_suggestion_remove_summary,
                        null,
                        0L,
                        null,
                        false,
                        980);
                break;
            case 5:
                row = new TitledOption(
                    option,
                    R.drawable.ic_done_24dp,
                    null,
                    R.string.app_options_suggestions_add,
                    null,
                    R.string.app_options_suggestions_add_summary_v2,
                    null,
                    0L,
                    null,
                    false,
                    980);
                break;
            case 6:
                row = new TitledOption(
                        option,
                        R.drawable.ic_visibility_24dp,
                        null,
                        R.string.app_options_blacklist_remove,
                        null,
                        R.string.app_options_shortcut_add,
                        null,
                        0L,
                        null,
                        false,
                        980);
                break;
            case 7:
            case 21:
                row = new TitledOption(
                        option,
                        R.drawable.ic_star,
                        null,
                        R.string.app_options_favorite,
                        null,
                        0,
                        null,
                        0L,
                        null,
                        false,
                        1012);
                break;
            case 8:
                row = new TitledOption(
                        option,
                        R.drawable.ic_star,
                        null,
                        R.string.app_options_edit_favorites,
                        null,
                        0,
                        null,
                        0L,
                        null,
                        false,
                        1012);
                break;
            case 9:
                row = new TitledOption(
                        option,
                        R.drawable.ic_star,
                        null,
                        R.string.app_options_favorite,
                        null,
                        R.string.app_options_favorite_from_blacklist_summary,
                        null,
                        0L,
                        null,
                        false,
                        980);
                break;
            case 10:
                row = new TitledOption(
                        option,
                        R.drawable.ic_hourglass_24dp,
                        null,
                        R.string.app_options_show_usage_stats,
                        null,
                        0,
                        null,
                        0L,
                        null,
                        false,
                        1012);
                break;
            case 11:
            case 36:
                row = new TitledOption(
                        option,
                        R.drawable.ic_eye_crossed_24dp,
                        null,
                        R.string.app_options_app_list_blacklist_add,
                        null,
                        0,
                        null,
                        0L,
                        null,
                        false,
                        1012);
                break;
            case 13:
                row = new TitledOption(
                        option,
                        R.drawable.ic_delete_24dp,
                        null,
                        R.string.app_options_uninstall,
                        null,
                        0,
                        null,
                        0L,
                        null,
                        false,
                        1012);
                break;
            case 14:
                row = new TitledOption(
                        option,
                        R.drawable.ic_clear_24dp,
                        null,
                        R.string.app_options_remove,
                        null,
                        0,
                        null,
                        0L,
                        null,
                        false,
                        1012);
                break;
            case 15:
            case 34:
                row = new TitledOption(
                        option,
                        R.drawable.ic_music_note_24dp,
                        null,
                        R.string.app_options_music,
                        null,
                        0,
                        null,
                        0L,
                        null,
                        false,
                        1012);
                break;
            case 16:
                row = new TitledOption(
                        option,
                        R.drawable.ic_crop_24dp,
                        null,
                        R.string.app_options_widget_resize,
                        null,
                        0,
                        null,
                        0L,
                        null,
                        false,
                        1012);
                break;
            case 17:
                row = new TitledOption(
                        option,
                        R.drawable.ic_autorenew_24dp,
                        null,
                        R.string.widget_replace_clock,
                        null,
                        0,
                        null,
                        0L,
                        null,
                        false,
                        1012);
                break;
            case 18:
                row = new TitledOption(
                        option,
                        R.drawable.ic_double_arrow_horizontal_24dp,
                        null,
                        R.string.app_options_widget_fill_screen,
                        null,
                        0,
                        null,
                        0L,
                        null,
                        false,
                        1012);
                break;
            case 19:
                row = new TitledOption(
                        option,
                        R.drawable.ic_widget_24dp,
                        null,
                        R.string.pref_custom_widget_replace,
                        null,
                        0,
                        null,
                        0L,
                        null,
                        false,
                        1012);
                break;
            case 20:
            case 24:
                row = new TitledOption(
                        option,
                        R.drawable.ic_delete_24dp,
                        null,
                        R.string.button_delete,
                        null,
                        0,
                        null,
                        0L,
                        null,
                        false,
                        1012);
                break;
            case 22:
                row = new TitledOption(
                        option,
                        R.drawable.ic_alphabet_24dp,
                        null,
                        R.string.app_options_shortcut_add,
                        null,
                        0,
                        null,
                        0L,
                        null,
                        false,
                        1012);
                break;
            case 23:
                row = new TitledOption(
                        option,
                        R.drawable.ic_delete_24dp,
                        null,
                        R.string.app_options_app_list_blacklist_add_shortcut,
                        null,
                        0,
                        null,
                        0L,
                        null,
                        false,
                        1012);
                break;
            case 25:
                row = new TitledOption(
                    option,
                    R.drawable.ic_unfold_more_24dp,
                    null,
                    R.string.pref_move_home_widget,
                    null,
                    0,
                    null,
                    0L,
                    null,
                    false,
                    1012);
                break;
            case 29:
                row = new TitledOption(
                        option,
                        R.drawable.settings_gear,
                        null,
                        R.string.pref_title,
                        null,
                        0,
                        null,
                        0L,
                        null,
                        false,
                        1012);
                break;
            case 35:
                row = new TitledOption(
                        option,
                        R.drawable.ic_brush_24dp,
                        null,
                        R.string.app_options_edit_icon_or_name,
                        null,
                        0,
                        null,
                        0L,
                        null,
                        false,
                        1012);
                break;
            // A mode without a case throws, so callers must pass only the modes listed above.
            default:
                throw new SwitchCaseException(option);
        }
        return row;
    }

    /**
     * Stops any running animation on a recycled row so it does not continue on the next bound
     * option.
     */
    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        ((OptionsAdapter.ViewHolder) holder).view.clearAnimation();
    }

    /**
     * Builds one of the three pop-up edit rows and rejects any other mode.
     */
    public final Option createEditPopUpOption(final ShortcutMode mode, final ItemBase base) {
        if (!CollectionsKt.listOf(new ShortcutMode[] {
                ShortcutMode.EDIT_POP_UP_PROMINENT,
                ShortcutMode.EDIT_POP_UP_EXPANDED,
                ShortcutMode.EDIT_PARENT_POP_UP
        }).contains(mode)) {
            throw new IllegalArgumentException("Failed requirement.");
        }

        final String title;
        // Launcher action items of type 5 are titled with the launcher button string instead of
        // their own title.
        if (base instanceof LauncherActionItem && ((LauncherActionItem) base).type == 5) {
            title = context.getString(R.string.niagara_button);
        } else {
            title = ItemDetails.getTitle(base);
        }

        // The item title is inserted into the pop_up_edit format string.
        final String popUpTitle = context.getString(R.string.pop_up_edit, title);
        // Mask 1004 loads the pop-up icon and keeps the formatted title because bit 16 is clear.
        // The zeroed summary id resolves to null, an id is generated, the default view type is
        // forced and the row is enabled.
        return new TitledOption(
                mode,
                R.drawable.ic_pop_up,
                null,
                0,
                popUpTitle,
                0,
                null,
                0L,
                null,
                false,
                1004);
    }

    /**
     * Applies a gesture setting for the launcher button. For a non-pro user with a setting of type
     * 11, it shows a dismissible dialog with a cancel button instead.
     */
    public final void handleSettingOption(final GestureSetting setting) {

        if (setting.type == 11 && !host.features.getSettings().isPro) {
            final class ProDialogBuilder extends Lambda implements Function1 {
                public ProDialogBuilder() {
                    super(1);
                }

                @Override
                public Object invoke(Object o) {
                    ConfirmableAction.Builder builder = (ConfirmableAction.Builder) o;

                    builder.setTitle(R.string.app_option_fab_swipe_up_action);
                    builder.dismissible = true;

                    builder.applyFeatureFlag(DetailsAdapter.this.host.features, false);

                    builder.setButtonAction(R.string.button_cancel, null);

                    return Unit.INSTANCE;
                }
            }
            DialogManager.show(host.dialogManager, false, false, new ProDialogBuilder(), 3);
            return;
        }
        // Other settings, and every setting for pro users, run as a task on the repository.
        host.repository.execute(new GestureActionTask(host, setting));

    }

    /**
     * Evaluated on first use and cached by lazyHeader after that.
     */
    public final FeatureManager.FeatureInfo getHeaderOption() {
        return (FeatureManager.FeatureInfo) lazyHeader.getValue();
    }

    /**
     * Builds the media switch row. Mask 554 zeroes the ids but, with bits 4, 16 and 64 clear,
     * keeps the passed drawable, title and summary. It uses the passed id and DVT_SWITCH type and
     * enables the row.
     */
    public final SwitchOption createMediaOption(final ShortcutMode option, final boolean checked) {
        int ordinal = option.ordinal();
        if (ordinal != 15 && ordinal != 34) {
            throw new SwitchCaseException(option);
        }
        // The id is fresh on each call, so a rebuilt switch counts as a new item for isSameItem.
        long id = IdGenerator.nextId();
        OptionViewType viewType = OptionViewType.DVT_SWITCH;
        Drawable drawable = context.getDrawable(R.drawable.ic_music_note_24dp);
        CharSequence title = this.context.getText(R.string.app_options_music);
        CharSequence summary = this.context.getText(R.string.app_options_music_summary);
        return new SwitchOption(option, id, viewType, drawable, title, summary, checked);
    }

    /**
     * The pin-to-favorites and pin-to-app-list rows, used for single shortcuts and launcher action
     * items.
     */
    public final List<Option> createShortcutOptions() {
        Option[] options = new Option[2];
        options[0] = createOption(ShortcutMode.SHORTCUT_PIN_AND_ADD_TO_FAVORITES);
        options[1] = createOption(ShortcutMode.SHORTCUT_PIN_AND_ADD_TO_APP_LIST);
        return CollectionsKt.listOf(options);
    }

    @Override
    public SortedListAdapter.ViewHolder onCreateViewHolder(View view, int viewType) {
        // viewType is the layout id from Option.getViewType. The expand and divider layouts share
        // DividerViewHolder, the default and secondary layouts share ItemViewHolder, and only the
        // switch layout gets SwitchViewHolder.
        switch (viewType) {
            case R.layout.details_tile_secondary:
                return new ItemViewHolder(view);
            case R.layout.details_tile_divider:
                return new DividerViewHolder(view);
            case R.layout.details_tile_expand:
                return new DividerViewHolder(view);
            case R.layout.details_tile_default:
                return new ItemViewHolder(view);
            case R.layout.details_tile_switch:
                return new SwitchViewHolder(view);
            default:
                throw new SwitchCaseException(Integer.valueOf(viewType));
        }
    }

    /**
     * Appends the activity-style rows for item to options. It reads the registry's favorites,
     * blacklist, suggestions blacklist, suggestions and media lists, and an uninstalled item gets
     * only the install and remove rows.
     */
    public final void addOptionsFor(ItemBase item, List<Option> options) {

        OptionViewType optionViewType = OptionViewType.DVT_SECONDARY_TEXT;
        if (!ItemDetails.isInstalled(item)) {
            options.add(createOption(ShortcutMode.INSTALL));
            options.add(createOption(ShortcutMode.REMOVE_UNINSTALLED));
            return;
        }

        HomeTarget target = this.details.target;
        AppRegistry registry = host.appRegistry;

        boolean isHome = target == HomeTarget.HOME;

        boolean isFavorite = ListUtils.contains(registry.favorites.items, item);
        boolean isHidden = ListUtils.contains(registry.blacklist.items, item);
        boolean isRemovedFromSuggestions = ListUtils.contains(registry.suggestionsBlacklist.items, item);

        // System apps get an info row in place of uninstall.
        boolean isActivity = item instanceof ActivityEntry;
        boolean isSystemApp = isActivity && ItemDetails.isSystemApp((ActivityEntry) item);
        boolean isEditingFeed = target == HomeTarget.EDIT_FEED;

        if (isActivity) {
            if (isSystemApp) {
                // Mask 222 clears the icon and title and loads only the explanation summary. It
                // generates an id, keeps the secondary-text view type and leaves the row disabled,
                // so clicks on it are ignored.
                options.add(new TitledOption(ShortcutMode.NO_UNINSTALL,
                        0,
                        null,
                        0,
                        null,
                        R.string.app_options_system_app_explanation,
                        null,
                        0L,
                        optionViewType,
                        false,
                        222));
            } else {
                options.add(createOption(ShortcutMode.UNINSTALL));
            }

            // The calendar tip row is added when bit 0x4000 of the activity flags is set, built
            // with the same disabled mask 222.
            if ((((ActivityEntry) item).flags & 0x4000L) == 16384L) {
                options.add(new TitledOption(ShortcutMode.CALENDAR_LAUNCH_TIP,
                        0,
                        null,
                        0,
                        null,
                        R.string.pref_calendar_agenda_launch_tip_long, null, 0L, optionViewType, false, 222));
            }
        }

        if (isEditingFeed) {
            // No more options.
            return;
        }

        // Edit icon or name is offered for every installed item outside feed editing.
        options.add(createOption(ShortcutMode.EDIT_ICON_OR_NAME));

        // A hidden app can be unhidden; otherwise the home target and all other targets get
        // different add-to-blacklist modes.
        if (isActivity) {
            if (isHidden) {
                options.add(createOption(ShortcutMode.BLACKLIST_REMOVE));
            } else if (!isHome) {
                options.add(createOption(ShortcutMode.BLACKLIST_ADD));
            } else {
                options.add(createOption(ShortcutMode.EXPANDED_BLACKLIST_ADD));
            }
        }

        // Evaluates the lazy usage-stats intent and offers the row only when one exists, which is
        // what the requirement in click case 10 depends on.
        if (isActivity && (Intent) ItemDetails.getUsageStatsIntent((ActivityEntry) item).getValue() != null) {
            options.add(createOption(ShortcutMode.USAGE_STATS));
        }

        // An item removed from suggestions can be re-added from any target. Removal is offered
        // only on home, for a non-favorite that is currently suggested.
        if (isRemovedFromSuggestions) {
            options.add(createOption(ShortcutMode.SUGGESTIONS_ADD));
        } else if (isHome && !isFavorite
                && ListUtils.contains(host.appRegistry.suggestions.items, item)) {
            options.add(createOption(ShortcutMode.SUGGESTIONS_REMOVE));
        }

        // Exactly one favorites row: edit for a favorite, add-from-blacklist for a hidden app,
        // plain add otherwise.
        if (isFavorite) {
            options.add(createOption(ShortcutMode.FAVORITES_EDIT));
        } else if (isHidden) {
            options.add(createOption(ShortcutMode.FAVORITES_ADD_FROM_BLACKLIST));
        } else {
            options.add(createOption(ShortcutMode.FAVORITES_ADD));
        }
        // The expanded pop-up edit row appears only where the constructor adds no prominent one,
        // i.e. for items that are not editable, and never for a child source.
        if ((!(item instanceof EditableItem) || !ItemDetails.isEditable((EditableItem) item))
                && !(this.itemSource instanceof DetailsItemSource)) {
            options.add(createEditPopUpOption(ShortcutMode.EDIT_POP_UP_EXPANDED, item));
        }

        boolean checked;
        // The switch shows checked only when the item is a media app and the user has pro.
        if (ListUtils.contains(registry.mediaApps.items, item) && host.features.getSettings().isPro) {
            checked = true;
        } else {
            checked = false;
        }
        long flags = isActivity ? ((ActivityEntry) item).flags : 0L;
        // An unchecked item without bit 0x10 in its flags gets the MEDIA_EXPANDED switch;
        // otherwise MEDIA_COLLAPSED carries the checked state. Non-activities have flags 0, so
        // when unchecked they always get MEDIA_EXPANDED.
        if (!checked && (flags & 0x10L) != 16L) {
            options.add(createMediaOption(ShortcutMode.MEDIA_EXPANDED, false));
        } else {
            options.add(createMediaOption(ShortcutMode.MEDIA_COLLAPSED, checked));
        }
    }

    /**
     * Base row holding mode, id and view type. A plain Option is never enabled, which keeps the
     * divider inert.
     */
    public class Option
            implements SortedListAdapter.Item {

        public final ShortcutMode option;
        /**
         * Identity used by isSameItem.
         */
        public final long itemId;
        public final OptionViewType viewType;

        public Option(ShortcutMode shortcutMode, long itemId, OptionViewType viewType) {
            this.option = shortcutMode;
            this.itemId = itemId;
            this.viewType = viewType;
        }

        /**
         * Rows rank by ShortcutMode declaration order, and rows with equal modes compare equal.
         */
        @Override
        public int compareTo(Object o) {
            final Option other = (Option)o;

            final int compareTo = option.compareTo(other.option);
            if (compareTo == 0) {
                return 0;
            }
            return compareTo;
        }

        /**
         * Overridden by TitledOption and AlwaysEnabledOption.
         */
        public boolean isEnabled() {
            return false;
        }

        /**
         * Two rows are the same item only when their ids match, whatever their modes.
         */
        @Override
        public boolean isSameItem(Object o) {
            final Option other = (Option)o;

            return itemId == other.itemId;
        }

        /**
         * Reports different content for every pair, including a row compared with itself.
         */
        @Override
        public boolean hasSameContent(Object o) {
            final Option other = (Option)o;
            return false;
        }

        /**
         * Does nothing by default; SwitchOption overrides it to toggle its switch.
         */
        public void onClick(RecyclerView.ViewHolder holder, View view) {
        }

        /**
         * Maps the view type's ordinal to the layout resource that onCreateViewHolder switches on;
         * an unmapped ordinal throws.
         */
        @Override
        public int getViewType() {
            switch (viewType.ordinal()) {
                case 0:
                    return R.layout.details_tile_switch;
                case 1:
                    return R.layout.details_tile_expand;
                case 2:
                    return R.layout.details_tile_default;
                case 3:
                    return R.layout.details_tile_divider;
                case 4:
                    return R.layout.details_tile_secondary;
                default:
                    throw new NoWhenBranchMatchedException();
            }
        }
    }

    /**
     * Holder for titled rows, showing an icon, a title and an optional summary.
     */
    public class ItemViewHolder
            extends BaseViewHolder<TitledOption> {

        public final ImageView iconView;
        public final TextView headerView;
        public final TextView contentView;

        public ItemViewHolder(View view) {
            super(view);

            this.iconView = view.findViewById(R.id.icon_image_view);
            this.headerView = view.findViewById(R.id.header_text_view);
            this.contentView = view.findViewById(R.id.content_text_view);

            // Click handling is wired through the adapter with an ItemClickListener bound to this
            // holder.
            DetailsAdapter.this.attachClickListener(this, view, new ItemClickListener(DetailsAdapter.this, this));
        }

        @Override
        public void bind(TitledOption item) {

            ImageView iconView = this.iconView;
            // Each view is checked for null, so a layout lacking one of these ids still binds.
            if (iconView != null) {
                iconView.setImageDrawable(item.icon);
            }

            TextView headerView = this.headerView;
            if (headerView != null) {
                headerView.setText(item.title);
            }

            TextView contentView = this.contentView;
            if (contentView != null) {
                final CharSequence text = item.summary;
                // True only for a non-null, non-empty summary; empty summaries take no space.
                if ((1 ^ (text != null && text.length() != 0 ? 0 : 1)) != 0) {
                    contentView.setVisibility(View.VISIBLE);
                    contentView.setText(text);
                } else {
                    contentView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Holder for the media switch; onOptionClicked reads its checked state before the toggle.
     */
    public final class SwitchViewHolder
            extends ItemViewHolder {

        public final SwitchCompat switchView;

        public SwitchViewHolder(View view) {
            super(view);

            this.switchView = view.findViewById(R.id.compound_button);
        }

        @Override
        public void bind(TitledOption item) {
            super.bind(item);

            // The cast requires a SwitchOption; in this class, createMediaOption is the only
            // builder of DVT_SWITCH rows.
            SwitchOption option = (SwitchOption)item;
            switchView.setChecked(option.checked);
        }
    }

    /**
     * Holder for divider and expand rows; it binds nothing and wires a DividerClickListener.
     */
    public final class DividerViewHolder
            extends BaseViewHolder<Option> {

        public DividerViewHolder(View view) {
            super(view);

            DetailsAdapter.this.attachClickListener(this, view, new DividerClickListener(DetailsAdapter.this, this));
        }

        @Override
        public void bind(Option item) {
        }
    }

    /**
     * Switch row carrying the initial checked state that SwitchViewHolder shows.
     */
    public final class SwitchOption
            extends DetailsAdapter.TitledOption {

        public final boolean checked;

        public SwitchOption(
                ShortcutMode shortcutMode,
                long id, OptionViewType optionViewType,
                Drawable drawable,
                CharSequence text, CharSequence summary,
                boolean checked) {
            super(shortcutMode, 0, drawable, 0, text, 0, summary, id, optionViewType, false, 554);
            this.checked = checked;
        }

        /**
         * Only flips the visible switch; onOptionClicked has already changed the media list before
         * calling this.
         */
        @Override
        public void onClick(RecyclerView.ViewHolder holder, View view){
            SwitchCompat compat = ((SwitchViewHolder) holder).switchView;
            compat.toggle();
        }
    }

    /**
     * Row whose icon, title and summary are resolved once in the constructor.
     */
    public class TitledOption
            extends Option {
        public final Drawable icon;
        public final CharSequence title;
        public final CharSequence summary;
        /**
         * Read by isEnabled; onOptionClicked ignores a row whose flag is false.
         */
        public boolean enabled;

        @Override
        public final boolean isEnabled() {
            return enabled;
        }

        // Bits of the mask select defaults for arguments that were left out
        public TitledOption(
                ShortcutMode shortcutMode,
                int iconId,
                Drawable icon,
                int titleId,
                CharSequence title,
                int summaryId,
                CharSequence summary,
                long id,
                OptionViewType optionViewType,
                boolean enabled,
                int defaults
        ) {
                // Bit 128 generates an id and bit 256 forces the default view type. Otherwise id
                // and optionViewType are used.
                super(shortcutMode,
                        (defaults & 128) != 0 ? IdGenerator.nextId() : id,
                        (defaults & 256) != 0 ? OptionViewType.DVT_DEFAULT : optionViewType);

                // Bits act in pairs, clearing the id first and looking it up second: with 2 and 4
                // both set the icon becomes null, while 4 alone loads iconId. For example, 1012 =
                // 4+16+32+64+128+256+512 loads the icon and title, leaves the summary null, makes
                // a new id, uses the default type and enables the row.
                if ((defaults & 2) != 0) iconId = 0;
                if ((defaults & 4) != 0) {
                    icon = (iconId != 0) ? DetailsAdapter.this.context.getDrawable(iconId) : null;
                }
                // Bit 8 without 16 drops titleId but keeps the passed title, which is how
                // formatted titles survive.
                if ((defaults & 8) != 0) {
                    titleId = 0;
                }
                // Bit 16 turns titleId into text, or null when it is 0.
                if ((defaults & 16) != 0) {
                    title = (titleId == 0) ? null : DetailsAdapter.this.context.getString(titleId);
                }
                if ((defaults & 32) != 0) {
                    summaryId = 0;
                }
                // Bit 64 turns summaryId into text, or null when it is 0, as it is after bit 32.
                if ((defaults & 64) != 0) {
                    summary = (summaryId == 0) ? null : DetailsAdapter.this.context.getString(summaryId);
                }
                // Without bit 512, the passed enabled flag is kept.
                if ((defaults & 512) != 0) {
                    enabled = true;
                }

                this.icon = icon;
                this.title = title;
                this.summary = summary;
                this.enabled = enabled;
            }
    }

    /**
     * Used for the MORE row so it can be clicked.
     */
    public final class AlwaysEnabledOption
            extends Option {

        public AlwaysEnabledOption(ShortcutMode shortcutMode, long id, OptionViewType optionViewType) {
            super(shortcutMode, id, optionViewType);
        }

        @Override
        public boolean isEnabled() {
            return true;
        }
    }

}
