/*
 * Defines a configurable bottom-sheet dialog model. The constructor passes a fresh Builder to the
 * caller's configuration function, then copies the builder's title, flags, listener and two item
 * lists into final fields, and rejects a sheet with no title. Builder methods add buttons,
 * messages, subheaders and selectable tiles to items, each tagged with the list size at the moment
 * it is added. Static helpers ending in Default take a bitmask in which each set bit marks an
 * omitted argument; they fill in its default, resolve string resource ids through the sheet's
 * context and pass the result to the instance methods. createController wraps the finished sheet
 * in an ItemPickerViewHolder, and isDismissable reports the cancelable flag.
 */
package app.core;

import android.content.Context;
import android.view.View;

import dralalio.launcher.R;
import dralalio.launcher.dialog.DialogManager;
import dralalio.launcher.ui.ButtonDefaultBackground;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;
import kotlin.NoWhenBranchMatchedException;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

/**
 * ItemId is the type of the tile ids that reach selectionListener as a collection and that
 * refreshTiles matches against.
 */
public class BottomSheet<ItemId> extends DialogModel {
    public final Context context;
    public final CharSequence title;
    public final boolean cancelable;
    /**
     * Every row in the order it was added, including each tile that has a click listener, whose
     * row carries the shared click handler.
     */
    public final List<SheetItems.SheetItem> items;
    /**
     * Only the tiles that were given a click listener. Each one keeps that listener and the same
     * position as its row in items.
     */
    public final List<SheetItems.SheetItem> selectableItems;
    public final Function1<Collection<? extends ItemId>, Unit> selectionListener;
    public final boolean enabled;
    public final boolean sticky;
    public final boolean dismissible;

    public BottomSheet(Context context, Function1<? super BottomSheet<ItemId>.Builder, Unit> builderConfiguration) {
        // This must be assigned before the builder is configured, because setTitle, the add
        // methods and the Default helpers read context through the enclosing instance.
        this.context = context;

        BottomSheet<ItemId>.Builder builder = this.createBuilder();
        builderConfiguration.invoke(builder);

        // The check runs after configuration, so a configuration that never sets a title fails
        // here, before any field is assigned.
        if (builder.title == null) {
            throw new IllegalStateException("Title cannot be null");
        }

        this.title = builder.title;
        this.cancelable = builder.cancelable;
        this.items = builder.items;
        this.selectableItems = builder.selectableItems;
        // The builder accepts a listener declared on any supertype of the collection. The cast
        // through the raw Function1 narrows it to this field's type and is not checked at runtime.
        this.selectionListener = (Function1<Collection<? extends ItemId>, Unit>) (Function1) builder.selectionListener;
        this.enabled = builder.enabled;
        this.sticky = builder.sticky;
        this.dismissible = builder.dismissible;
    }

    /**
     * A subclass can override this to supply its own Builder, because the constructor obtains its
     * builder only through this call.
     */
    public BottomSheet<ItemId>.Builder createBuilder() {
        return new Builder();
    }

    @Override
    public DialogPresenter<? extends DialogModel> createController(HostScope host) {
        return new ItemPickerViewHolder<ItemId>(host, this);
    }

    @Override
    public boolean isDismissable() {
        // This reports the cancelable flag, not the dismissible field.
        return cancelable;
    }

    /**
     * addTile uses the style to choose the tile layout. RADIO_BUTTON also marks the item as a
     * radio item.
     */
    public enum TileStyle {
        SWITCH, RADIO_BUTTON, CHECKBOX, NO_INDICATOR
    }

    /**
     * As an inner class, each Builder is bound to the sheet that created it and reads that sheet's
     * context to resolve resource ids.
     */
    public class Builder {
        public final List<SheetItems.SheetItem> items = new ArrayList<SheetItems.SheetItem>();
        public final List<SheetItems.SheetItem> selectableItems = new ArrayList<SheetItems.SheetItem>();
        /**
         * cancelable and enabled start as true. sticky and dismissible start as false, and
         * selectionListener and title start as null.
         */
        public boolean cancelable = true;
        public boolean enabled = true;
        public Function1<? super Collection<? extends ItemId>, Unit> selectionListener;
        public boolean sticky;
        public boolean dismissible;
        public CharSequence title;

        // Tiles with a click listener share this handler in items; their own listener goes to selectableItems.
        public final Lazy sharedClickHandler = LazyKt.lazy(LazyThreadSafetyMode.NONE, () -> new TileClickHandler(null));

        /**
         * This gives the static Default helpers, which receive the builder as a parameter, access
         * to the enclosing sheet and its context.
         */
        private BottomSheet outer() {
            return BottomSheet.this;
        }

        public final void setTitle(int stringResId) {
            this.title = BottomSheet.this.context.getText(stringResId);
        }

        /**
         * Bit 1 of defaults means the caller omitted the flag, which then defaults to true, unlike the
         * field's false.
         */
        public static void dismissibleDefault(BottomSheet.Builder builder, boolean dismissible, int defaults, Object unused) {
            if ((defaults & 1) != 0) {
                dismissible = true;
            }
            builder.dismissible = dismissible;
        }

        /**
         * The bits are the same as in selectionListenerDefault, but here the listener is wrapped
         * in a SelectionListenerAdapter before it is stored. For example, with defaults = 3 the
         * sheet is enabled and not sticky, whatever was passed in.
         */
        public static void selectionListenerCompatDefault(
                BottomSheet.Builder builder,
                boolean enabled,
                boolean sticky,
                Function1 selectionListener,
                int defaults,
                Object unused) {
            if ((defaults & 1) != 0) {
                enabled = true;
            }
            if ((defaults & 2) != 0) {
                sticky = false;
            }
            builder.selectionListener = new SelectionListenerAdapter(selectionListener);
            builder.enabled = enabled;
            builder.sticky = sticky;
        }

        /**
         * The button's position is the number of rows already present, so a button added to an
         * empty builder gets position 0.
         */
        public final void addNegativeButton(int stringResId, Function1<? super View, Unit> onClick) {
            CharSequence text = BottomSheet.this.context.getText(stringResId);
            this.items.add(new SheetItems.ButtonItem(text, this.items.size(), R.layout.dialog_sheet_button_negative, onClick));
        }

        public final void addPositiveButton(CharSequence positiveLabel, CharSequence description, Function1<? super View, Unit> onClick) {
            // The label and the optional description are combined into one label by prepareLabel
            // before the button is added.
            CharSequence prepareLabel = ButtonDefaultBackground.Companion.prepareLabel(positiveLabel, description);
            this.items.add(new SheetItems.ButtonItem(prepareLabel, this.items.size(), R.layout.dialog_sheet_button_positive, onClick));
        }

        /**
         * Each bit of defaults marks an omitted argument that takes its default. For example, defaults = 2 |
         * 16 sets the title id to 0 and the description to null.
         */
        public static void addSwitchDefault(
                BottomSheet.Builder builder,
                Object id,
                int titleResId,
                CharSequence title,
                int descriptionResId,
                CharSequence description,
                Function1 onClick,
                Function2 onItemSelected,
                boolean checked,
                int defaults,
                Object unused) {
            if ((defaults & 2) != 0) {
                titleResId = 0;
            }
            // When bit 4 is set, the title comes from titleResId, which bit 2 may just have set to
            // 0. Otherwise the title argument is used as given.
            CharSequence text = (defaults & 4) != 0 ? builder.outer().context.getText(titleResId) : title;
            if ((defaults & 8) != 0) {
                descriptionResId = 0;
            }
            // Bit 8 has already zeroed descriptionResId when set, so an omitted id always yields a null
            // description.
            if ((defaults & 16) != 0) {
                description = descriptionResId == 0 ? null : builder.outer().context.getText(descriptionResId);
            }
            if ((defaults & 32) != 0) {
                onClick = null;
            }
            if ((defaults & 64) != 0) {
                onItemSelected = null;
            }
            if ((defaults & 128) != 0) {
                checked = false;
            }
            // Passing defaults = 512 defaults only enabled to true. The title and description are
            // already resolved and go through unchanged, because bits 8 and 32 are clear.
            BottomSheet.Builder.addTileDefault(builder, BottomSheet.TileStyle.SWITCH, id, titleResId, text, descriptionResId, description, onClick, onItemSelected, checked, false, 512, null);
        }

        /**
         * Both lists are updated so that a tile's row in items and its entry in selectableItems
         * stay in step for the same id.
         */
        public final void refreshTiles(ItemId id) {
            updateMatchingItems(this.items, id);
            updateMatchingItems(this.selectableItems, id);
        }

        /**
         * The bits match addSwitchDefault, except that bit 64 is not read.
         */
        public static void addCheckboxDefault(
                BottomSheet.Builder builder,
                Object id,
                int titleResId,
                CharSequence title,
                int descriptionResId,
                CharSequence description,
                Function1 onClick,
                Function2 onItemSelected,
                boolean checked,
                int defaults,
                Object unused) {
            if ((defaults & 2) != 0) {
                titleResId = 0;
            }
            CharSequence text = (defaults & 4) != 0 ? builder.outer().context.getText(titleResId) : title;
            if ((defaults & 8) != 0) {
                descriptionResId = 0;
            }
            if ((defaults & 16) != 0) {
                description = descriptionResId == 0 ? null : builder.outer().context.getText(descriptionResId);
            }
            // When bit 32 is clear, the click listener passed in is kept.
            Function1 onClickOrNull = (defaults & 32) == 0 ? onClick : null;
            if ((defaults & 128) != 0) {
                checked = false;
            }
            // The onItemSelected argument is not forwarded, so checkbox tiles always get a null
            // item-selected callback.
            BottomSheet.Builder.addTileDefault(builder, BottomSheet.TileStyle.CHECKBOX, id, titleResId, text, descriptionResId, description, onClickOrNull, null, checked, false, 512, null);
        }

        /**
         * Bit 1 defaults enabled to true and bit 2 defaults sticky to false. The listener itself
         * has no default bit.
         */
        public static void selectionListenerDefault(
                BottomSheet.Builder builder,
                boolean enabled,
                boolean sticky,
                Function1 selectionListener,
                int defaults,
                Object unused) {
            if ((defaults & 1) != 0) {
                enabled = true;
            }
            if ((defaults & 2) != 0) {
                sticky = false;
            }
            // Unlike the compat variant, the listener is stored exactly as passed.
            builder.selectionListener = selectionListener;
            builder.enabled = enabled;
            builder.sticky = sticky;
        }

        /**
         * The bits match addCheckboxDefault. Radio tiles likewise receive no onItemSelected
         * callback.
         */
        public static void addRadioButtonDefault(
                BottomSheet.Builder builder,
                Object id,
                int titleResId,
                CharSequence title,
                int descriptionResId,
                CharSequence description,
                Function1 onClick,
                Function2 onItemSelected,
                boolean checked,
                int defaults,
                Object unused) {
            if ((defaults & 2) != 0) {
                titleResId = 0;
            }
            CharSequence text = (defaults & 4) != 0 ? builder.outer().context.getText(titleResId) : title;
            if ((defaults & 8) != 0) {
                descriptionResId = 0;
            }
            // With bit 16 set, the description comes from descriptionResId, or is null when that
            // id is 0. Otherwise the description argument is used.
            CharSequence descriptionText = (defaults & 16) != 0 ? descriptionResId == 0 ? null : builder.outer().context.getText(descriptionResId) : description;
            Function1 onClickOrNull = (defaults & 32) == 0 ? onClick : null;
            if ((defaults & 128) != 0) {
                checked = false;
            }
            BottomSheet.Builder.addTileDefault(builder, BottomSheet.TileStyle.RADIO_BUTTON, id, titleResId, text, descriptionResId, descriptionText, onClickOrNull, null, checked, false, 512, null);
        }

        /**
         * Bit 2 defaults centered to false. textResId has no default bit and is always resolved
         * through the context.
         */
        public static void addMessageDefault(BottomSheet.Builder builder, int textResId, boolean centered, int defaults, Object unused) {
            if ((defaults & 2) != 0) {
                centered = false;
            }
            builder.addMessage(builder.outer().context.getText(textResId), centered);
        }

        /**
         * Bit 4 zeroes the title id, bit 8 resolves it, bit 16 zeroes the description id and bit
         * 32 resolves it. Bit 128 clears onItemSelected, 256 defaults checked to false and 512 defaults
         * enabled to true.
         */
        public static void addTileDefault(
                BottomSheet.Builder builder,
                BottomSheet.TileStyle tileStyle,
                Object id,
                int titleResId,
                CharSequence title,
                int descriptionResId,
                CharSequence description,
                Function1 onClick,
                Function2 onItemSelected,
                boolean checked,
                boolean enabled,
                int defaults,
                Object unused) {
            if ((defaults & 4) != 0) {
                titleResId = 0;
            }
            // When bit 8 is set, the title is resolved from titleResId, which bit 4 may have
            // zeroed just before. Otherwise the title argument is kept.
            CharSequence text = (defaults & 8) != 0 ? builder.outer().context.getText(titleResId) : title;
            if ((defaults & 16) != 0) {
                descriptionResId = 0;
            }
            // This must follow the bit-16 step, which may have just set descriptionResId to 0.
            if ((defaults & 32) != 0) {
                description = descriptionResId == 0 ? null : builder.outer().context.getText(descriptionResId);
            }
            if ((defaults & 128) != 0) {
                onItemSelected = null;
            }
            if ((defaults & 256) != 0) {
                checked = false;
            }
            if ((defaults & 512) != 0) {
                enabled = true;
            }
            builder.addTile(tileStyle, id, text, description, onClick, onItemSelected, checked, enabled);
        }

        /**
         * The enclosing sheet is passed to the dialog manager, not the builder, so everything
         * configured so far goes with it.
         */
        public final void show(DialogManager dialogManager) {
            DialogManager.showDialog(dialogManager, BottomSheet.this, false, null, 4);
        }

        public final void addMessage(CharSequence text, boolean centered) {
            // The centered flag only chooses between the two message layouts. The text is the same
            // in both.
            int res = centered ? R.layout.dialog_sheet_message_centered : R.layout.dialog_sheet_message;
            this.items.add(new SheetItems.TextItem(text, this.items.size(), res));
        }

        public final void addSubheader(int stringResId) {
            // getString returns a plain String, so any styling in the resource is dropped here,
            // unlike addMessage and setTitle, which use getText.
            String string = BottomSheet.this.context.getString(stringResId);
            this.items.add(new SheetItems.TextItem(string, this.items.size(), R.layout.dialog_sheet_tile_subheader));
        }

        /**
         * Replaces each unchecked SelectableItem whose id equals the given id with its checked
         * copy() at the same index. Checked matches and other item types are left as they are.
         */
        public final void updateMatchingItems(List<SheetItems.SheetItem> list, ItemId id) {
            Iterator<SheetItems.SheetItem> iterator = list.iterator();
            int index = 0;
            while (iterator.hasNext()) {
                SheetItems.SheetItem sheetItem = iterator.next();
                int nextIndex = index + 1;
                // The index becomes negative only if the int counter overflows past
                // Integer.MAX_VALUE items. throwIndexOverflow throws, so the following throw null
                // never runs.
                if (index < 0) {
                    CollectionsKt.throwIndexOverflow();
                    throw null;
                }
                if (sheetItem instanceof SheetItems.SelectableItem) {
                    SheetItems.SelectableItem tile = (SheetItems.SelectableItem) sheetItem;
                    if (Intrinsics.areEqual(tile.id, id)) {
                        if (!tile.checked) {
                            // set swaps the element without changing the list's size, so for the
                            // builder's ArrayLists the iterator keeps running over the rest of the
                            // list.
                            list.set(index, tile.copy());
                        }
                    }
                }
                index = nextIndex;
            }
        }

        /**
         * The tile is added to items. If it has a click listener, a second entry with the same
         * fields but the real listener is added to selectableItems.
         */
        public final void addTile(BottomSheet.TileStyle style, Object id, CharSequence title, CharSequence description, Function1 onClick, Function2 onItemSelected, boolean checked, boolean enabled) {
            int tileLayout;
            switch (style) {
                case SWITCH:
                    tileLayout = R.layout.dialog_sheet_tile_switch;
                    break;
                case RADIO_BUTTON:
                    tileLayout = R.layout.dialog_sheet_tile_radio_button;
                    break;
                case CHECKBOX:
                    tileLayout = R.layout.dialog_sheet_tile_checkbox;
                    break;
                case NO_INDICATOR:
                    tileLayout = R.layout.dialog_sheet_tile_no_selection_indicator;
                    break;
                default:
                    throw new NoWhenBranchMatchedException();
            }

            boolean isRadio = style == TileStyle.RADIO_BUTTON;
            // The position is taken before the add, so the tile's position equals its index in
            // items. For example, after two buttons the tile gets position 2, and its
            // selectableItems entry also records 2 even if that entry sits at index 0.
            int itemPosition = this.items.size();
            // When a listener is present, the row in items holds the lazily created shared handler
            // in place of the caller's listener. Without a listener, the row holds null.
            this.items.add(new SheetItems.SelectableItem(
                    title,
                    description,
                    onClick != null ? (Function1) this.sharedClickHandler.getValue() : null,
                    onItemSelected,
                    itemPosition,
                    id,
                    checked,
                    tileLayout,
                    isRadio,
                    enabled));
            // Tiles without a click listener never reach selectableItems, so refreshTiles can
            // update them only in items.
            if (onClick != null) {
                this.selectableItems.add(new SheetItems.SelectableItem(
                        title,
                        description,
                        onClick,
                        onItemSelected,
                        itemPosition,
                        id,
                        checked,
                        tileLayout,
                        isRadio,
                        enabled));
            }
        }

        /**
         * The bits follow the argument order after the builder: 2 zeroes the title id and 4
         * resolves it, 8 zeroes the description id and 16 resolves it, then 32 onClick, 64
         * onItemSelected, 128 checked and 256 enabled. Bit 1, for id, is not read.
         */
        public static void addNoIndicatorDefault(
                BottomSheet.Builder builder,
                Object id,
                int titleResId,
                CharSequence title,
                int descriptionResId,
                CharSequence description,
                Function1 onClick,
                Function2 onItemSelected,
                boolean checked,
                boolean enabled,
                int defaults,
                Object unused) {
            if ((defaults & 2) != 0) {
                titleResId = 0;
            }
            CharSequence text = (defaults & 4) != 0 ? builder.outer().context.getText(titleResId) : title;
            if ((defaults & 8) != 0) {
                descriptionResId = 0;
            }
            if ((defaults & 16) != 0) {
                description = descriptionResId == 0 ? null : builder.outer().context.getText(descriptionResId);
            }
            if ((defaults & 32) != 0) {
                onClick = null;
            }
            if ((defaults & 64) != 0) {
                onItemSelected = null;
            }
            if ((defaults & 128) != 0) {
                checked = false;
            }
            if ((defaults & 256) != 0) {
                enabled = true;
            }
            builder.addTile(BottomSheet.TileStyle.NO_INDICATOR, id, text, description, onClick, onItemSelected, checked, enabled);
        }

        /**
         * Bit 2 sets the description id to 0, meaning no description, and bit 4 clears the click
         * listener. The label id labelResId is always resolved.
         */
        public static void addPositiveButtonDefault(
                BottomSheet.Builder builder,
                int labelResId,
                int descriptionResId,
                Function1 onClick,
                int defaults,
                Object unused) {
            if ((defaults & 2) != 0) {
                descriptionResId = 0;
            }
            if ((defaults & 4) != 0) {
                onClick = null;
            }
            CharSequence text = builder.outer().context.getText(labelResId);
            // A description id of 0, whether passed in or set by bit 2, gives a null description.
            // Otherwise the id is resolved through the context.
            builder.addPositiveButton(text, descriptionResId != 0 ? builder.outer().context.getText(descriptionResId) : null, onClick);
        }
    }
}
