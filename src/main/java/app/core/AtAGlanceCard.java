/*
 * Builds and keeps up to date the sorted list of home-screen rows: app tiles from four item
 * providers, a clock row, a media widget or media controls, and a most-used tutorial card. Every
 * row lives in children, which ItemComparator keeps sorted so that inserts, replacements and
 * removals find their slot by binarySearch and report the same positions to the adapter.
 * Repository, preference, media-session, dot and subscription callbacks route into updateItems,
 * updateItemList, updateClockItem or applyMediaSession. A separate path builds the search-bar
 * button icon and handles clicks and drags on that button.
 */
package app.core;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.session.MediaController;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.dynamicanimation.animation.DynamicAnimation;
import androidx.dynamicanimation.animation.SpringAnimation;
import androidx.dynamicanimation.animation.SpringForce;

import dralalio.launcher.R;
import dralalio.launcher.dialog.DialogManager;
import dralalio.launcher.notification.NotificationListener;
import dralalio.launcher.util.SwitchCaseException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.Lazy;
import kotlin.jvm.internal.Lambda;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.Job;
import kotlin.jvm.internal.Intrinsics;

/**
 * Most of these callbacks are registered in the constructor, registered again by attach after a
 * detach, and removed by detach. subscriptionManager keeps a single listener field, so assigning
 * it replaces whatever listener it held.
 */
public final class AtAGlanceCard extends TreeItem implements
        HomeEventDispatcher.Listener,
        RefreshListener,
        ItemRepository.ItemObserverListener,
        SharedPreferences.OnSharedPreferenceChangeListener,
        SubscriptionTracker.Listener,
        MediaSessionListener,
        NotificationDotsController.Listener,
        FeatureManager.ItemBuilder,
        NotificationGroupListener,
        MediaControlsItem.UpdateListener {
    public static final Companion Companion = new Companion(null);

    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
        }
    }

    public final SharedPreferences preferences;
    public final SearchItem searchItem;
    public final HomeTileAdapter adapter;
    public final AppDrawerItem appDrawerItem;
    /**
     * Provider order decides which provider builds a row for an item in updateItems, and whose
     * pages are added first in the constructor.
     */
    public final List<ItemProvider> itemProviders;
    /**
     * canDrag uses this spring to settle the button back to Y 0. DefaultSpringFactory builds it on
     * the first getValue.
     */
    public final Lazy buttonSpring;
    /**
     * The tutorial card's dismiss action clears this flag and persists false. While it is false,
     * updateTutorial does nothing.
     */
    public boolean showMostUsedTutorial;
    /**
     * Set only at the end of the constructor. Until then updateItems, onDiffApplied and
     * onItemsUpdated leave the rows alone.
     */
    public boolean initialized;
    public boolean showClock;
    public boolean showCalendar;
    /**
     * Final and true, so canDrop always allows drops.
     */
    public final boolean enabled;
    /**
     * The last clock row passed to updateItemList. scrollToClockItem looks for this exact object
     * in children, and the swap preference handler removes it before a new one is built.
     */
    public ClockWidgetItem clockItem;
    public boolean swapClockWithWidget;
    public Drawable buttonDrawable;
    public boolean replaceGoogleWithNiagaraButton;
    public boolean hideLabels;
    public boolean showMediaPlayer;
    /**
     * Non-null while the widget slot holds an item. Its package suppresses media controls for the
     * same app.
     */
    public MediaBinding mediaWidget;
    /**
     * The media controls row now in children, or null. Only setActiveMediaController changes it,
     * so the row it replaces gets its callbacks unregistered.
     */
    public MediaControlsItem activeMediaController;
    public final ItemComparator itemComparator;
    /**
     * The app's notification-dot controller. Every provider-built row is wrapped by it, and the
     * card listens to it for dot updates.
     */
    public final NotificationDotsController itemFactory;
    public final ItemLoader launcherItem;

    /**
     * Order matters here. The flags and hideLabels are read before rows are built, rows are sorted
     * before anything is inserted by binarySearch, and initialized is set only after the clock and
     * widget rows exist.
     */
    public AtAGlanceCard(ScrollbarHost app, HomeTileAdapter adapter) {
        super(app, HomeTarget.HOME, new int[]{4, 6, 9, 1, 7, 10, 11, 5}, false, null, 8);

        this.adapter = adapter;
        // The card is the root of the home list, whose rows go to this adapter.
        getManager().setRoot(this);
        getManager().adapter = adapter;

        ItemProvider mediaAppsItem = new MediaAppsItem(app, this);
        this.searchItem = new SearchItem(app, this);
        this.appDrawerItem = new AppDrawerItem(app, this);
        this.launcherItem = new ItemLoader(app, this);
        this.itemFactory = app.notificationDots;
        this.preferences = app.preferences;

        this.showMostUsedTutorial = preferences.getBoolean(
                "dralalio.launcher.key.SHOW_MOST_USED_TUTORIAL",
                true
        );

        ItemProvider[] itemProviders = new ItemProvider[]{
                appDrawerItem,
                launcherItem,
                mediaAppsItem,
                searchItem,
        };
        this.itemProviders = ListUtils.mutableListOf(itemProviders);
        this.showClock = app.preferences.getBoolean("dralalio.launcher.key.SHOW_CLOCK", true);
        this.showCalendar = app.preferences.getBoolean("dralalio.launcher.key.SHOW_CALENDAR", true);
        this.swapClockWithWidget = app.preferences.getBoolean("dralalio.launcher.key.SWAP_CLOCK_WITH_WIDGET", false);
        // The button replacement counts only while the feature status is unlocked.
        // refreshNiagaraButton recomputes it by the same rule.
        this.replaceGoogleWithNiagaraButton = preferences.getBoolean("dralalio.launcher.key.REPLACE_GOOGLE_WITH_NIAGARA_BUTTON", false)
                && app.features.getStatus().unlocked;
        this.itemComparator = new ItemComparator();
        this.enabled = true;
        this.showMediaPlayer = preferences.getBoolean(
                "dralalio.launcher.key.SHOW_MEDIA_PLAYER",
                true
        );
        this.buttonSpring = CoroutineLauncher.lazy(3, DefaultSpringFactory.INSTANCE);
        // With false, only hideLabels is read. children does not exist yet, so nothing is
        // relabelled, but the flag is ready for the rows built below.
        updateSettings(false);
        // These registrations come before attach below. attach then sees the repository already
        // holding the card and skips its re-registration block.
        app.refreshPublisher.listeners.add(this);
        app.itemRepository.listeners.add(this);

        this.children = new ArrayList<>();
        for (final ItemProvider provider : this.itemProviders) {

            // An item already added by an earlier provider is skipped. Only the children present
            // before the current provider started are searched, not rows this provider has just
            // added.
            int originalChildCount = this.children.size();
            Iterator<?> itemIterator = provider.pages().iterator();
            while (itemIterator.hasNext()) {
                ItemBase item = (ItemBase) itemIterator.next();
                int modelCount = originalChildCount;
                int index = 0;
                while (true) {
                    if (index >= modelCount) {
                        break;
                    }
                    int next = index + 1;
                    EpoxyModel child = this.children.get(index);
                    if (child instanceof ComponentItem) {
                        ComponentItem componentItem = (ComponentItem) child;

                        if (Intrinsics.areEqual(componentItem.item, item)) {
                            break;
                        }
                    }
                    index = next;
                }
                // index equals modelCount only when the scan found no earlier row for this item.
                // For example, with three earlier rows and no match, index stops at 3 and a row is
                // built.
                if (index == modelCount) {
                    // A provider may decline an item by returning null, and then no row is added.
                    ComponentItem componentItem = provider.createItem(item);
                    if (componentItem != null) {

                        // Rows are wrapped by the dots controller before they go into children,
                        // the same as in updateItems.
                        EpoxyModel listItem = (ComponentItem) this.itemFactory.wrapItem(owner, componentItem);
                        if (this.hideLabels) {
                            listItem.setHideLabel(true);
                        }

                        this.children.add(listItem);
                    }
                }
            }
        }
        // The later inserts, replaces and removes find children by binary search.
        Collections.sort(this.children, this.itemComparator);

        // Once rows exist, the tutorial subscription can be checked against the most-used rows.
        this.updateTutorial();


        // Existing subscriptions are replayed through onSubscribed, so their cards are inserted
        // now rather than at the next change.
        Iterator<Subscription> eventIterator = this.owner.subscriptionManager.entries.iterator();
        while (eventIterator.hasNext()) {
            onSubscribed(eventIterator.next());
        }

        // The clock row is inserted before initialized is set; updateItemList does not check that
        // flag.
        this.updateClockItem();

        this.refreshWidgetItem();
        // From here on, updateItems and the repository callbacks change rows.
        this.initialized = true;

        app.notificationDots.listeners.add(this);

        // The playing media session, whether or not the notification listener is bound yet; one
        // already playing shows at once.
        NotificationListener.mediaSessions.listeners.add(this);
        this.refreshMediaSession();

        HomeEventDispatcher dispatcher = app.getHomeEventDispatcher();
        // The check keeps this call from adding the card to the dispatcher a second time.
        if (!dispatcher.listeners.contains(this)) {
            dispatcher.listeners.add(this);
        }

        preferences.registerOnSharedPreferenceChangeListener(this);
        FeatureManager.register(app.features, this, false, 2);

        app.subscriptionManager.listener = this;

        // In the constructor, attach adds the glance-change runnable. Its second block is skipped
        // because the repository listener was added above.
        attach();

        // The icon depends on replaceGoogleWithNiagaraButton, set above, and on the button slot
        // item, so it is built only after both are ready.
        this.buttonDrawable = createButtonDrawable();

        this.owner.buttonController.onButtonChanged(this);
        appDrawerItem.update();
    }

    @Override
    public void onDotChanged(BatchKey key, boolean dot) {
    }

    /**
     * Rows whose item's dots changed are built again, so that they show the new dots.
     */
    @Override
    public void onDotsUpdated(DotTracker.Update update) {
        // Rows are matched by the batch key of their item. Only ComponentItem rows are checked, so
        // the clock, media and tutorial rows are never rebuilt here.
        List<ItemBase> changed = new ArrayList<>();
        for (EpoxyModel child : this.children) {
            if (child instanceof ComponentItem && update.getChanged().contains(((ComponentItem) child).item.batchKey)) {
                changed.add(((ComponentItem) child).item);
            }
        }
        // An empty list skips updateItems, which would otherwise still run updateTutorial.
        if (!changed.isEmpty()) {
            this.updateItems(changed);
        }
    }

    @Override
    public void onClockTick(long time) {
        // A null root throws NullPointerException. The scroll happens only while this card is the
        // manager's root.
        TreeItem root = this.getManager().root;
        Objects.requireNonNull(root);

        if (Intrinsics.areEqual(root, this)) {
            this.scrollToClockItem();
        }
    }

    @Override
    public boolean isRemovable() {
        return false;
    }

    @Override
    public void onConfigRefresh(LifecycleEvent event) {
        // Each config refresh rebuilds the button flag and icon and notifies the button
        // controller.
        this.refreshNiagaraButton();
    }

    /**
     * Every branch returns true, so the drag always counts as handled.
     */
    @Override
    public boolean canDrag(View view, float velocity) {
        // Niagara mode launches the swipe-up slot item instead of opening the Google text assist
        // screen.
        if (replaceGoogleWithNiagaraButton) {
            ItemBase item = this.owner.itemRepository.swipeUpSlot.getItem();
            // While locked, the drag goes on only when the swipe-up item is a launcher action with
            // actionId 4. Any other item, or no item, returns true and leaves the view where it
            // is.
            if (!owner.features.getStatus().unlocked) {
                Integer actionId = null;
                LauncherActionItem actionItem = item instanceof LauncherActionItem ? (LauncherActionItem) item : null;
                if (actionItem != null) {
                    actionId = actionItem.actionId;
                }
                if (actionId == null || actionId.intValue() != 4) {
                    return true;
                }
            }

            // The view is moved up by its own height for the launch and moved back afterwards, so
            // ItemBase.launch gets the view in its shifted position. For example, a 48-pixel view
            // at Y 10 sits at -38 during the launch and then returns to 10.
            float height = (float) view.getHeight();
            float y = view.getY() - height;
            view.setY(y);

            // A null swipe-up item launches nothing, but the spring animation below still runs.
            if (item != null) {
                ItemBase.launch(item, owner, view, null, null, 12, null);
            }
            view.setY(view.getY() + height);

            // Springs Y back to 0, starting from the drag's velocity, with the low-bouncy,
            // low-stiffness spring.
            SpringAnimation animator = new SpringAnimation(view, DynamicAnimation.Y);
            animator.setSpring((SpringForce) this.buttonSpring.getValue());
            animator.setStartVelocity(velocity);
            animator.animateToFinalPosition(0.0f);
            return true;
        }
        Context context = this.getContext();
        // The intent is pinned to the Google search package, so no other app can take it.
        Intent intent = new Intent("com.google.android.googlequicksearchbox.TEXT_ASSIST")
                .setPackage("com.google.android.googlequicksearchbox");
        GeocoderUtilsKt.addTaskFlagsOptional(intent, false, 1);
        intent.setSourceBounds(null);

        // Pending animation options are used when there are any; otherwise the defaults for this
        // context apply.
        Bundle bundle = Animations.INSTANCE.getOptions(null);
        if (bundle == null) {
            bundle = Animations.INSTANCE.getDefaultOptions(context);
        }
        try {
            context.startActivity(intent, bundle);
        } catch (ActivityNotFoundException exception) {
            ToastUtils.showToast(context, R.string.error_app_not_available, context, 0);
        } catch (Exception ex) {
            ErrorReporter.show(context, R.string.error_unknown, context, 0, ex, null);
        }
        return true;
    }

    @Override
    public boolean isActive(BatchEvent event) {
        // Only the most-used explanation event is supported; any other event throws
        // IllegalArgumentException.
        if (event != BatchEvent.MOST_USED_EXPLANATION) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        // True only while the tutorial flag is set, the most-used list is non-empty and at least
        // one child is in the MOST_USED section. Every child must implement SectionedItem,
        // or the cast throws.
        if (this.showMostUsedTutorial && !this.owner.itemRepository.mostUsed.items.isEmpty()) {
            List<EpoxyModel> items = this.children;
            boolean mostUsed = false;

            if (!items.isEmpty()) {
                for (EpoxyModel listItem : items) {
                    if (((SectionedItem) listItem).getSection() == HomeSection.MOST_USED) {
                        mostUsed = true;
                        break;
                    }
                }
            }
            if (mostUsed) {
                return true;
            }
        }
        return false;
    }

    // The clock row shows the weather and the calendar's events again when they change.
    private final Runnable glanceChanged = this::updateClockItem;

    @Override
    public void attach() {
        super.attach();
        // The check on weatherSettings guards both the weather and the calendar registrations, so
        // the two lists change together.
        if (!this.owner.weatherSettings.listeners.contains(glanceChanged)) {
            this.owner.weatherSettings.listeners.add(glanceChanged);
            this.owner.calendarEvents.listeners.add(glanceChanged);
        }
        // Back after detach: the card listens again, and what changed meanwhile shows.
        if (!this.owner.itemRepository.listeners.contains(this)) {
            this.owner.itemRepository.listeners.add(this);
            this.owner.refreshPublisher.listeners.add(this);
            this.owner.getHomeEventDispatcher().listeners.add(this);
            preferences.registerOnSharedPreferenceChangeListener(this);
            this.owner.subscriptionManager.listener = this;
            NotificationListener.mediaSessions.listeners.add(this);
            this.owner.notificationDots.listeners.add(this);
            // updateItems rebuilds the most-used items and every item that has a row. For example,
            // a most-used item without a row gets one if a provider builds it, and a row whose
            // item every provider now declines is removed.
            List<ItemBase> shown = new ArrayList<>(this.owner.itemRepository.mostUsed.items);
            for (EpoxyModel child : this.children) {
                if (child instanceof ComponentItem) shown.add(((ComponentItem) child).item);
            }
            this.updateItems(shown);
            this.refreshWidgetItem();
            this.refreshMediaSession();
        }
    }

    /**
     * Drops the card from the weather, calendar, repository, dispatcher, preference, refresh,
     * subscription, media-session and dot sources. The rows and the active media controller stay
     * as they are.
     */
    @Override
    public void detach() {
        super.detach();

        this.owner.weatherSettings.listeners.remove(glanceChanged);
        this.owner.calendarEvents.listeners.remove(glanceChanged);

        this.owner.itemRepository.listeners.remove(this);

        this.owner.getHomeEventDispatcher().listeners.remove(this);

        preferences.unregisterOnSharedPreferenceChangeListener(this);

        this.owner.refreshPublisher.listeners.remove(this);

        // Clears the single subscription listener slot, whatever it held.
        this.owner.subscriptionManager.listener = null;

        NotificationListener.mediaSessions.listeners.remove(this);

        this.owner.notificationDots.listeners.remove(this);
    }

    /**
     * Same rule as in the constructor: the button replacement needs both the preference and an
     * unlocked feature status.
     */
    public final void refreshNiagaraButton() {
        boolean niagaraConfigured = false;
        boolean replaceGoogleButton = this.preferences.getBoolean("dralalio.launcher.key.REPLACE_GOOGLE_WITH_NIAGARA_BUTTON", false);
        if (replaceGoogleButton && owner.features.getStatus().unlocked) {
            niagaraConfigured = true;
        }
        this.replaceGoogleWithNiagaraButton = niagaraConfigured;
        // The drawable depends on the flag, so it is rebuilt after the flag, and the button
        // controller is told last.
        this.buttonDrawable = createButtonDrawable();
        this.owner.buttonController.onButtonChanged(this);
    }

    @Override
    public void reload() {
        super.reload();
        this.owner.drawer.open();
    }

    /**
     * A null item removes the current widget row, and a non-null item builds a new binding and
     * inserts or replaces the widget row. This method keeps media controls and the widget from
     * both showing the same app.
     */
    public final void updateMediaWidget(ItemBase mediaItem) {
        MediaBinding binding = this.mediaWidget;
        if (mediaItem == null) {
            if (binding == null) {
                return;
            }

            // Order matters. The row is removed and mediaWidget cleared before
            // refreshMediaSession, so applyMediaSession no longer sees the widget and may show
            // controls for that app.
            this.updateItemList(binding, false);
            this.mediaWidget = null;
            // With no widget left, the swap setting is written back to false, but only if it was
            // on.
            if (this.swapClockWithWidget) {
                PrefsWriter.putBoolean(this.owner.preferences, "dralalio.launcher.key.SWAP_CLOCK_WITH_WIDGET", false);
            }

            NotificationListener listener = NotificationListener.Companion.getInstance();
            String packageName = null;

            MediaSessionTracker.Session session = listener == null ? null : listener.mediaSessionTracker.activeSession;
            if (session != null) {
                MediaController controller = session.controller;
                if (controller != null) {
                    packageName = controller.getPackageName();
                }
            }

            // Media controls are rebuilt only when the playing app is the one whose widget was
            // just removed. For any other app the current controls stay.
            if (Intrinsics.areEqual(packageName, binding.widget.component.packageName)) {
                this.refreshMediaSession();
            }
        } else {
            // When swapped, the binding takes the saved clock height; otherwise it gets 0.
            MediaBinding newBinding = new MediaBinding(this.owner, (ItemModel) mediaItem, this.swapClockWithWidget ? this.owner.homeLayout.clockHeight : 0);
            MediaControlsItem currentController = this.activeMediaController;

            this.updateItemList(newBinding, true);
            this.mediaWidget = newBinding;
            // Controls showing the widget's own app are removed, because the new widget now shows
            // that app.
            if (currentController != null && Intrinsics.areEqual(newBinding.widget.component.packageName, currentController.controller.getPackageName())) {
                this.setActiveMediaController(null);
            }
        }
    }

    /**
     * With no running notification listener instance, applyMediaSession gets null, which removes
     * any controls or leaves them absent.
     */
    public final void refreshMediaSession() {
        NotificationListener listener = NotificationListener.Companion.getInstance();
        MediaSessionTracker.Session session = listener == null ? null : listener.mediaSessionTracker.activeSession;

        this.applyMediaSession(session);
    }

    @Override
    public void update(MediaControlsItem item, boolean changed) {
        // Items not found in children by section and sort key are ignored. When changed is true, only a
        // partial update with payload 2 is sent; otherwise the whole item is rebound.
        int index = Collections.binarySearch(this.children, item, this.itemComparator);
        if (index < 0) {
            return;
        }

        // The index in children is used directly as the adapter position.
        HomeTileAdapter tileAdapter = this.adapter;
        if (changed) {
            tileAdapter.notifyItemChangedWithPayload(index, 2);
        } else {
            tileAdapter.notifyItemChanged(index);
        }
    }

    /**
     * Returns null when the Google button preference is off, and the Google icon when the Niagara
     * button does not replace it. Otherwise FAB_ICON_TYPE chooses: 1 picks an icon from the button
     * slot item, 2 a fixed outline, 3 a letter avatar of custom characters, and any other value
     * throws SwitchCaseException.
     */
    public final Drawable createButtonDrawable() {
        boolean googleButtonEnabled = this.preferences.getBoolean("dralalio.launcher.key.GOOGLE_BUTTON", false);
        if (!googleButtonEnabled) {
            return null;
        }

        // Default icon for every path below that does not set another one.
        int resId = R.drawable.ic_google;
        if (!this.replaceGoogleWithNiagaraButton) {
            Context context = this.getContext();
            Drawable drawable = context.getDrawable(R.drawable.ic_google);
            return new DrawableIcon(drawable);
        }

        ItemBase item = this.owner.itemRepository.buttonSlot.getItem();
        int iconType = this.preferences.getInt("dralalio.launcher.key.FAB_ICON_TYPE", 1);
        if (iconType == 1) {
            // An empty button slot shows the add icon; onButtonClick then opens the configure
            // dialog.
            if (item == null) {
                resId = R.drawable.ic_add_24dp;
            } else if ((item instanceof LauncherActionItem)) {
                // Launcher action types outside 1 to 6 throw SwitchCaseException.
                switch (((LauncherActionItem) item).type) {
                    case 1:
                        resId = R.drawable.ic_search_24dp;
                        break;
                    case 2:
                        resId = R.drawable.ic_calendar_24dp;
                        break;
                    case 3:
                        resId = R.drawable.ic_microphone;
                        break;
                    case 4:
                    case 6:
                        // Keeps the Google icon.
                        break;
                    case 5:
                        resId = R.drawable.ic_pop_up;
                        break;
                    default:
                        throw new SwitchCaseException((Integer) ((LauncherActionItem) item).type);
                }
            } else {
                // The package name is checked against fixed names and prefixes in order, and the
                // first match wins.
                String packageName = item.component.packageName;
                if (Intrinsics.areEqual(packageName, "com.google.android.googlequicksearchbox") || Intrinsics.areEqual(packageName, "com.google.android.apps.searchlite")) {
                    resId = R.drawable.ic_google;
                } else if (Intrinsics.areEqual(packageName, "com.android.chrome") || StringUtils.startsWith(packageName, "com.chrome.", false, 2)) {
                    resId = R.drawable.ic_chrome;
                } else if (StringUtils.startsWith(packageName, "org.mozilla.", false, 2) || StringUtils.startsWith(packageName, "io.github.forkmaintainers.iceraven", false, 2)) {
                    resId = R.drawable.ic_firefox;
                } else if (Intrinsics.areEqual(packageName, "com.duckduckgo.mobile.android")) {
                    resId = R.drawable.ic_duck_duck_go;
                } else if (Intrinsics.areEqual(packageName, "com.microsoft.emmx")) {
                    resId = R.drawable.ic_microsoft_edge;
                } else if (StringUtils.startsWith(packageName, "com.opera.", false, 2)) {
                    resId = R.drawable.ic_opera;
                } else if (StringUtils.startsWith(packageName, "com.vivaldi.browser", false, 2)) {
                    resId = R.drawable.ic_vivaldi;
                } else if (Intrinsics.areEqual(packageName, "com.google.android.apps.googleassistant") || Intrinsics.areEqual(packageName, "com.google.android.apps.assistant") || Intrinsics.areEqual(packageName, "com.amazon.dee.app")) {
                    resId = R.drawable.ic_microphone;
                } else if ((item instanceof ActivityEntry)) {
                    // The flag bits are tested in a fixed order, and the first set bit decides.
                    // For example, flags 80 has bits 64 and 16 set and gets the globe icon, since
                    // 64 is tested first. When none of the earlier bits is set, bit 4 picks the
                    // message icon and its absence picks the link icon.
                    long flags = ((ActivityEntry) item).flags;
                    if ((64 & flags) == 64) {
                        resId = R.drawable.ic_globe;
                    } else if ((16 & flags) == 16) {
                        resId = R.drawable.ic_music_note_24dp;
                    } else if ((256 & flags) == 256) {
                        resId = R.drawable.ic_camera_24dp;
                    } else if ((1024 & flags) == 1024) {
                        resId = R.drawable.ic_call_24dp;
                    } else if ((8192 & flags) == 8192) {
                        resId = R.drawable.ic_mail_outline_white_24dp;
                    } else if ((16384 & flags) == 16384) {
                        resId = R.drawable.ic_calendar_24dp;
                    } else if ((1048576 & flags) == 1048576 || (flags & 8) == 8 || (flags & 2) == 2) {
                        resId = R.drawable.ic_book;
                    } else if ((flags & 4) != 4) {
                        resId = R.drawable.ic_link_diagonal;
                    } else {
                        resId = R.drawable.ic_message_circle;
                    }
                } else {
                    // Items that are not launcher actions, match no package and are not an
                    // ActivityEntry get the link icon.
                    resId = R.drawable.ic_link_diagonal;
                }
            }
        } else if (iconType == 2) {
            resId = R.drawable.ic_outline_niagara_no_padding;
        } else if (iconType != 3) {
            throw new SwitchCaseException((Integer) iconType);
        } else {
            // A missing value becomes an empty string before the avatar is drawn.
            String customCharacters = this.preferences.getString("dralalio.launcher.key.FAB_CUSTOM_CHARACTERS", null);
            if (customCharacters == null) {
                customCharacters = "";
            }
            TileStyleHolder.TypefaceStyle style = this.owner.tileStyle.typefaceStyle;
            Typeface typeface = style.getTypeface(true, false);
            Context context = this.getContext();
            return new LetterAvatarDrawable(context, customCharacters, -1, 0, typeface, false, 1.0f, 32);
        }
        Context context = this.getContext();
        Drawable drawable = context.getDrawable(resId);
        return new DrawableIcon(drawable);
    }

    /**
     * Builds a fresh clock row from showClock, showCalendar and the swap flag. A row with the same
     * section and sort key is replaced; otherwise the new row is inserted.
     */
    public final void updateClockItem() {
        boolean swap = this.swapClockWithWidget;
        // When swapped, the clock item wraps its content instead of taking the saved clock height,
        // which goes to the widget binding instead.
        int height = swap
                ? ViewGroup.LayoutParams.WRAP_CONTENT
                : this.owner.homeLayout.clockHeight;
        // The clock itself shows only when showClock is on and the clock is not swapped; for
        // example, showClock true with swap true gives false.
        ClockWidgetItem clock = new ClockWidgetItem(owner, (!showClock) || swap ? false : true, showCalendar, swap, height);
        this.updateItemList(clock, true);
        // Kept so that scrollToClockItem and the swap handler can find this exact row later.
        this.clockItem = clock;
    }

    /**
     * Inserts, replaces or removes one child at its sorted position, mirroring the change in the
     * adapter when managed. Children are matched by ItemComparator, so any item with the same
     * section and sort key counts as the same slot. Items that do not implement
     * SectionedItem cause a RuntimeException.
     */
    public final void updateItemList(EpoxyModel listItem, boolean present) {
        SectionedItem sectioned = listItem instanceof SectionedItem ? (SectionedItem) listItem : null;
        if (sectioned == null) {
            throw new RuntimeException();
        } else {
            boolean managed = isManaged();
            int index = Collections.binarySearch(this.children, listItem, this.itemComparator);
            if (index >= 0) {
                if (present) {
                    this.children.set(index, listItem);
                    if (managed) {
                        this.adapter.notifyItemChanged(index);
                    }
                } else {
                    this.children.remove(index);
                    if (managed) {
                        this.adapter.notifyItemRangeRemoved(index, 1);
                    }
                }
            } else {
                if (index < 0) {
                    // binarySearch returns minus the insertion point minus one. For example, -3
                    // means insert at index 2, before the row that now sits there.
                    index = -(index + 1);
                }

                this.children.add(index, listItem);
                if (managed) {
                    this.adapter.notifyItemRangeInserted(index, 1);
                }
            }
        }
    }

    @Override
    public void onSubscribed(Subscription event) {
        // The subscription's own container builds the card. The card is then put at its sorted
        // slot and the tutorial state is checked again.
        ActionCard.CardActionHandler config = new ActionCard.CardActionHandler(this.owner, event);
        ActionCard tutorialItem = event.container.buildCard(event.type, config);

        this.updateItemList(tutorialItem, true);
        this.updateTutorial();
    }

    /**
     * For each item, rebuilds its row with the first provider that accepts it, then inserts,
     * replaces, moves or removes the row to match. Before initialization no item is handled, but
     * updateTutorial still runs.
     */
    public final void updateItems(Collection<? extends ItemBase> collection) {

        for (ItemBase item : collection) {
            if (!this.initialized) {
                continue;
            }
            boolean managed = this.isManaged();
            ComponentItem created = null;
            // The first provider returning non-null wins, in the order appDrawerItem,
            // launcherItem, mediaAppsItem, searchItem.
            for (ItemProvider provider : this.itemProviders) {

                created = provider.createItem(item);
                if (created != null) {
                    break;
                }
            }

            EpoxyModel newItem = created == null ? null : (ComponentItem) this.itemFactory.wrapItem(owner, created);
            if (newItem != null) {
                if (hideLabels) {
                    newItem.setHideLabel(true);
                }
            }

            // A linear scan on the item finds the old row. binarySearch would search with the new
            // row's section and sort key, which may differ from the old row's.
            int i = 0;
            boolean found = false;
            Iterator<EpoxyModel> childIterator = this.children.iterator();
            while (childIterator.hasNext()) {
                EpoxyModel child = childIterator.next();
                if (child instanceof ComponentItem && Intrinsics.areEqual(((ComponentItem) child).item, item)) {
                    found = true;
                    break;
                }

                i += 1;
            }
            if (!found) {
                i = -1;
            }

            ComponentItem existing = i != -1 ? (ComponentItem) this.children.get(i) : null;
            // No provider accepts the item now, so any existing row is removed and a missing row
            // stays missing.
            if (newItem == null) {
                if (existing != null) {
                    this.children.remove(i);
                    if (managed) {
                        this.adapter.notifyItemRangeRemoved(i, 1);
                    }
                }
            } else {
                // The insertion point is computed while the old row is still in the list.
                int pos = Collections.binarySearch(this.children, newItem, this.itemComparator);
                if (pos < 0) {
                    pos = -(pos + 1);
                }

                if (existing == null) {
                    this.children.add(pos, newItem);
                    if (managed) {
                        this.adapter.notifyItemRangeInserted(pos, 1);
                    }
                } else if (i == pos) {
                    this.children.set(i, newItem);
                    if (managed) {
                        this.adapter.notifyItemChanged(i);
                    }
                } else {
                    // If the old row sorts before the new one, removing it shifts the target down
                    // by one. For example, with rows A, B, C, D, old B at 1 and the new row
                    // between C and D, pos is 3 and cmp is negative, so pos becomes 2 after the
                    // removal and the list becomes A, C, new B, D.
                    int cmp = this.itemComparator.compare(existing, newItem);
                    this.children.remove(i);
                    if (cmp < 0) {
                        pos -= 1;
                    }
                    this.children.add(pos, newItem);
                    if (managed) {
                        ItemManager manager = this.getManager();
                        // The adapter is told that the row at i changed and then moved to pos.
                        manager.adapter.notifyItemRangeChanged(i, 1, null);
                        manager.adapter.notifyItemMoved(i, pos);
                    }
                }
            }
        }
        this.updateTutorial();
    }

    @Override
    public void onRefreshRequested() {
        // Unlike onClockTick, a refresh request scrolls to the clock row whether or not this card
        // is the root.
        this.scrollToClockItem();
    }

    @Override
    public boolean canDrop() {
        return this.enabled;
    }

    public final void refreshWidgetItem() {
        // The widget slot's current item, which may be null, decides whether a widget row is
        // shown.
        this.updateMediaWidget(this.owner.itemRepository.widgetSlot.getItem());
    }

    @Override
    public Drawable getDrawable() {
        return this.buttonDrawable;
    }

    @Override
    public void onPaddingChanged(FavoritesLayout layout) {
        // Both rows can take their size from the saved clock height, so each is rebuilt when
        // padding changes.
        this.updateClockItem();
        this.refreshWidgetItem();
    }

    @Override
    public void onButtonLongClick(View view) {
        // A long click does something only in Niagara mode, where it opens the details view for
        // the button.
        if (replaceGoogleWithNiagaraButton) {
            ScrollbarHost services = this.owner;
            DetailsItem.Companion.show(DetailsItem.Companion, services, view, new DetailsLauncher(services), false, false, 24);
        }
    }

    /**
     * Shows, keeps or removes the media controls row for the given session. With the player
     * hidden, the controls are removed whatever the session.
     */
    public final void applyMediaSession(MediaSessionTracker.Session session) {
        MediaControlsItem current = this.activeMediaController;
        boolean show = this.showMediaPlayer;
        MediaControlsItem newController = null;
        if (!show) {
            this.setActiveMediaController(null);
            return;
        }
        if (current != null) {
            if (session == null) {
                this.setActiveMediaController(null);
                return;
            }
            // For the same session, the controls row is kept and only its notification and
            // large-icon state are refreshed. A different session falls through, and a new
            // controls row is built.
            if (current.sessionToken == session.token) {
                LauncherNotification info = current.notification = session.notification;
                // This refresh runs only while no artwork is loaded. Any pending artwork job is
                // cancelled, and hasLargeIcon is recomputed from the notification, which needs
                // Platform.atLeastM.
                if (current.artwork == null) {
                    Job job = current.artworkJob;
                    boolean hasLargeIcon = true;
                    if (job != null) {
                        job.cancel(null);
                    }
                    if (!Platform.atLeastM || info.notification.getLargeIcon() == null) {
                        hasLargeIcon = false;
                    }
                    current.hasLargeIcon = hasLargeIcon;
                    // The row is rebound when a large icon is present, or when a stored large icon
                    // has to be cleared.
                    if (hasLargeIcon) {
                        current.listener.update(current, false);
                    } else if (current.largeIcon != null) {
                        current.largeIcon = null;
                        current.listener.update(current, false);
                    }
                }
                return;
            }
        }
        if (session != null) {
            MediaBinding binding = this.mediaWidget;
            // No media controls when the widget already shows the playing app.
            if (binding == null
                    || !Intrinsics.areEqual(binding.widget.component.packageName, session.controller.getPackageName())) {
                newController = new MediaControlsItem(this.owner, session, this);
            }
        }
        // When both current and session are null, newController stays null and
        // setActiveMediaController returns at once.
        this.setActiveMediaController(newController);
    }

    @Override
    public ActionCard buildCard(BatchEvent type, ActionCard.CardActionHandler config) {
        if (type != BatchEvent.MOST_USED_EXPLANATION) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        HomeSection section = HomeSection.MOST_USED_INFO;
        // Dismiss callback for the tutorial card. It clears the flag in memory and persists false,
        // so updateTutorial stops and a card constructed later reads false.
        final class DismissTutorialAction extends Lambda implements Function2 {
            public DismissTutorialAction() {
                super(2);
            }

            @Override
            public Object invoke(Object item, Object view) {
                AtAGlanceCard card = AtAGlanceCard.this;
                card.showMostUsedTutorial = false;
                PrefsWriter.putBoolean(card.preferences, "dralalio.launcher.key.SHOW_MOST_USED_TUTORIAL", false);
                return Unit.INSTANCE;
            }
        }
        // The card sits in the MOST_USED_INFO section, so ItemComparator places it like any other
        // row.
        return new ActionCard(config, R.string.tutorial_recently_used, null, 0, null,
                R.drawable.ic_clock_24dp, null, section, new DismissTutorialAction(), 92);
    }

    @Override
    public void onUnsubscribed(Subscription event) {
        BatchEvent type = event.type;
        EpoxyModel tutorialItem = null;
        // The first ActionCard with the same event type is the one removed; if there is none,
        // nothing changes.
        for (EpoxyModel child : this.children) {
            if (child instanceof ActionCard && ((ActionCard) child).type == type) {
                tutorialItem = child;
                break;
            }
        }
        if (tutorialItem == null) {
            return;
        }
        this.updateItemList(tutorialItem, false);
        this.updateTutorial();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // A null key is ignored.
        if (key == null) {
            return;
        }
        // The Google button, icon type and custom characters keys break out of the switch to
        // rebuild the button icon at the end. Every other key returns early.
        switch (key) {
            case "dralalio.launcher.key.GOOGLE_BUTTON":
                break;
            case "dralalio.launcher.key.SWAP_CLOCK_WITH_WIDGET": {
                ClockWidgetItem clock = this.clockItem;
                if (clock != null) {
                    // The old clock row is removed before the height is recomputed;
                    // updateClockItem below inserts the new one.
                    this.updateItemList(clock, false);
                }
                boolean swap = this.swapClockWithWidget = this.owner.preferences.getBoolean(
                        "dralalio.launcher.key.SWAP_CLOCK_WITH_WIDGET", false);
                ScrollbarHost services = this.owner;
                FavoritesLayout layout = services.homeLayout;
                int clockHeight;
                // Swapping takes the widget's height out of the clock height. For example, a clock
                // of 300 and a widget of 120 save clampClockHeight(180), and no widget counts as
                // 0. Unswapping restores the default clock height.
                if (swap) {
                    ItemModel widget = services.itemRepository.widgetSlot.getWidget();
                    int widgetHeight = widget != null ? widget.height : 0;
                    clockHeight = layout.clampClockHeight(layout.clockHeight - widgetHeight);
                } else {
                    clockHeight = layout.getDefaultClockHeight();
                }
                layout.clockHeight = clockHeight;
                layout.save();
                this.updateClockItem();
                this.refreshWidgetItem();
                // The follow-up task runs in this card's coroutine scope; a null scope throws
                // NullPointerException.
                CoroutineScope taskScope = this.scope();
                Objects.requireNonNull(taskScope);
                CoroutineLauncher.launch(taskScope, null, null, new SwapClockUpdateTask(this, null), 3, null);
                return;
            }
            case "dralalio.launcher.key.FAB_ICON_TYPE":
                break;
            case "dralalio.launcher.key.SHOW_CALENDAR":
                // Both flags are read again because the clock row is built from both.
                this.showClock = this.owner.preferences.getBoolean("dralalio.launcher.key.SHOW_CLOCK", true);
                this.showCalendar = this.owner.preferences.getBoolean("dralalio.launcher.key.SHOW_CALENDAR", true);
                this.updateClockItem();
                return;
            case "dralalio.launcher.key.FAB_CUSTOM_CHARACTERS":
                break;
            case "dralalio.launcher.key.SHOW_CLOCK":
                this.showClock = this.owner.preferences.getBoolean("dralalio.launcher.key.SHOW_CLOCK", true);
                this.showCalendar = this.owner.preferences.getBoolean("dralalio.launcher.key.SHOW_CALENDAR", true);
                this.updateClockItem();
                return;
            // Turning weather or calendar on or off changes only what the clock row shows.
            case WeatherSettings.KEY_ENABLED:
            case CalendarSettings.KEY_ENABLED:
                this.updateClockItem();
                return;
            case "dralalio.launcher.key.SHOW_MEDIA_PLAYER":
                // The flag is read from the preferences passed to the callback, then applied
                // through the current media session.
                this.showMediaPlayer = sharedPreferences.getBoolean("dralalio.launcher.key.SHOW_MEDIA_PLAYER", true);
                this.refreshMediaSession();
                return;
            case "dralalio.launcher.key.REPLACE_GOOGLE_WITH_NIAGARA_BUTTON":
                this.refreshNiagaraButton();
                return;
            default:
                return;
        }
        this.buttonDrawable = createButtonDrawable();
        this.owner.buttonController.onButtonChanged(this);
    }

    /**
     * On a change, the old controller's media and palette callbacks are removed and the row is
     * swapped. An enabled broadcaster then sends whether controls are now shown.
     */
    public final void setActiveMediaController(MediaControlsItem mediaController) {
        if (Intrinsics.areEqual(this.activeMediaController, mediaController)) {
            return;
        } else {
            MediaControlsItem previous = this.activeMediaController;
            if (previous != null) {
                previous.controller.unregisterCallback(previous.callback);

                previous.app.wallpaperTheme.paletteState.removeObserver(previous);
            }

            if (mediaController != null) {
                this.updateItemList(mediaController, true);
            } else {
                // Reached only with a non-null previous controller, because equal values returned
                // above.
                this.updateItemList(this.activeMediaController, false);
            }

            this.activeMediaController = mediaController;
            VariableBroadcaster broadcaster = this.owner.variableBroadcaster;
            boolean shown = mediaController != null;
            if (!broadcaster.settings.enabled) {
                return;
            }

            Intent intent = new Intent(broadcaster.action);
            // The extra is true when controls are shown and false when they were removed.
            intent.putExtra("org.kustom.action.VAR_VALUE", shown);
            broadcaster.context.sendBroadcast(intent);
            return;
        }
    }

    @Override
    public void onDiffApplied(BatchGroup group, List<? extends ItemBase> previous, List<? extends ItemBase> current, Collection<? extends ItemBase> added, Collection<? extends ItemBase> removed, boolean pinned) {
        // Pinned diffs are ignored.
        if (pinned) return;

        // Items from both sides of the diff are rebuilt, each once, in first-seen order.
        Set<ItemBase> changed = new LinkedHashSet<>();
        changed.addAll(previous);
        changed.addAll(current);

        // This requirement is checked even before initialization; a nonzero userIndex throws
        // IllegalArgumentException.
        if (group.userIndex != 0) {
            throw new IllegalArgumentException("Failed requirement.");
        } else {
            int type = group.type;
            if (this.initialized) {
                if (type == 1) {
                    this.appDrawerItem.update();
                }

                if (type == 6 || type == 4) {
                    this.searchItem.invalidate();
                }

                // For every type except 6, the most-used items are rebuilt too.
                if (type != 6) {
                    changed.addAll(this.owner.itemRepository.mostUsed.items);
                }
                this.updateItems(changed);
            }
            return;
        }
    }

    /**
     * Scrolls the manager to the index of the row equal to clockItem. If children is non-empty but
     * has no such row, a RuntimeException listing the rows is logged, not thrown. An empty list
     * does nothing.
     */
    public final void scrollToClockItem() {
        List<EpoxyModel> items = this.children;
        int lastIndex = items.size() - 1;
        int pos = 0;

        if (lastIndex >= 0) {
            while (true) {
                int i = pos + 1;

                if (Intrinsics.areEqual(items.get(pos), this.clockItem)) {
                    this.getManager().scrollTo(pos);
                    return;
                }
                if (i > lastIndex) {
                    break;
                }
                pos = i;
            }
        }

        if (!items.isEmpty()) {
            RuntimeException exception = new RuntimeException(Intrinsics.stringPlus("AtAGlanceHsi not found, hsiList: ", items));
            ErrorLogger.log(exception, null, 2);
        }
    }

    @Override
    public void onMediaControllerUpdate(MediaSessionTracker.Session session) {
        this.applyMediaSession(session);
    }

    @Override
    public boolean isAttachedToParent() {
        this.owner.drawer.open();
        return true;
    }

    @Override
    public void onItemsUpdated(List<? extends ItemBase> all, List<? extends ItemBase> changed, List<? extends ItemBase> removed) {
        // Before initialization, repository updates are ignored.
        if (!this.initialized) {
            return;
        }
        if (!removed.isEmpty()) {
            // Providers hear of removals first. updateItems then gets the removed items together
            // with all most-used items.
            for (ItemProvider provider : this.itemProviders) {
                provider.onItemsRemoved(removed);
            }

            CompactSet<ItemBase> outdated = new CompactSet<>();
            outdated.addAll(removed);
            outdated.addAll(this.owner.itemRepository.mostUsed.items);
            this.updateItems(outdated);
        }
        if (!changed.isEmpty()) {
            this.updateItems(changed);
        }
    }

    @Override
    public void onWidgetChanged(BatchGroup group, ItemBase oldItem, ItemBase newItem) {
        // Unlike onDiffApplied, a nonzero userIndex is ignored here rather than rejected.
        if (group.userIndex != 0) return;

        int type = group.type;
        // The widget slot updates the media widget, the button slot rebuilds the button icon, and
        // other types are ignored.
        if (type != ItemRepository.TYPE_WIDGET_SLOT) {
            if (type == ItemRepository.TYPE_BUTTON_SLOT) {
                this.buttonDrawable = createButtonDrawable();
                this.owner.buttonController.onButtonChanged(this);
            }
        } else {
            this.updateMediaWidget(newItem);
            // Both items must be widgets or null; anything else throws IllegalArgumentException.
            if (!(newItem == null || newItem instanceof ItemModel) || !(oldItem == null || oldItem instanceof ItemModel)) {
                throw new IllegalArgumentException("Failed requirement.");
            }
            ItemModel newWidget = (ItemModel) newItem;
            ComponentRequest provider = newWidget == null ? null : newWidget.provider;
            ItemModel oldWidget = (ItemModel) oldItem;
            // Only a change of provider counts. The layout is requested again whether the new item
            // is null or not, and widget_add is logged only when it is present. For example,
            // switching to another widget of the same provider does neither.
            if (!Intrinsics.areEqual(provider, oldWidget == null ? null : oldWidget.provider)) {
                if (newItem != null) {
                    Analytics.logEvent(this.owner.analytics, "widget_add", null, 2);
                }

                this.getManager().requestLayoutUpdate();
            }
        }
    }

    public final void updateTutorial() {
        // Once the flag is off, the subscription manager is no longer asked about the tutorial
        // event.
        if (!this.showMostUsedTutorial) {
            return;
        }

        this.owner.subscriptionManager.updateSubscription(BatchEvent.MOST_USED_EXPLANATION, this);
    }

    @Override
    public void onButtonClick(View view) {
        // In Niagara mode the button launches the button slot item, or shows the configure dialog
        // built by NiagaraConfigureAction when the slot is empty. Otherwise it opens settings.
        if (replaceGoogleWithNiagaraButton) {
            ItemBase item = this.owner.itemRepository.buttonSlot.getItem();
            if (item != null) {
                ItemBase.launch(item, this.owner, view, null, null, 12, null);
            } else {
                DialogManager.show(this.owner.dialogManager, false, false, NiagaraConfigureAction.INSTANCE, 3);
            }
        } else {
            SettingsLauncher.open(this.getContext(), null);
        }
    }

    /**
     * Reads the hide-labels flag. With relabel true, every child is relabelled and, when managed, the
     * whole adapter range is rebound.
     */
    public final void updateSettings(boolean relabel) {
        this.hideLabels = this.preferences.getBoolean("dralalio.launcher.key.HIDE_DESKTOP_LABELS", false);
        if (relabel) {
            for (EpoxyModel child : this.children) {
                child.setHideLabel(this.hideLabels);
            }
            if (isManaged()) {
                HomeTileAdapter managerAdapter = this.getManager().adapter;
                managerAdapter.notifyItemRangeChanged(0, managerAdapter.getItemCount());
            }
        }
    }

    /**
     * Orders by section ordinal, then by sort key, and items that tie on both count as the same
     * child for binarySearch. Items that do not implement SectionedItem throw.
     */
    public static final class ItemComparator implements Comparator<EpoxyModel> {
        @Override
        public int compare(EpoxyModel a, EpoxyModel b) {
            boolean comparable = (a instanceof SectionedItem) && (b instanceof SectionedItem);
            if (!comparable) {
                throw new IllegalArgumentException("Failed requirement.");
            }
            int bySection = Intrinsics.compare(
                    ((SectionedItem) a).getSection().ordinal(),
                    ((SectionedItem) b).getSection().ordinal());
            if (bySection != 0) {
                return bySection;
            }
            // For example, two rows in the same section with sort keys 5 and 9 compare negative,
            // so the first one sorts earlier.
            return Intrinsics.compare(
                    ((SectionedItem) a).getSortKey(),
                    ((SectionedItem) b).getSortKey());
        }
    }
}
