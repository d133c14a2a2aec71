/*
 * Service container for the launcher's home screen. Its constructor first registers this object in
 * Koin's root scope as the ScrollbarHost instance, then pulls the shared services from that scope,
 * aliases inherited objects under the names the home card and tiles use, and builds the home
 * screen's own services. It then starts the DatabaseHelper's startup work, wires its item store
 * and network callbacks, and registers a fresh broadcast receiver on the LocaleReceiverHolder. The
 * getters expose these objects: some services are looked up in Koin on each call, and the gesture
 * handler and haptic feedback are built on first request.
 */
package app.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;

import dralalio.launcher.model.HomeActivityLifecycleCallbacks;
import dralalio.launcher.savesystem.Database;

import java.util.Collections;
import java.util.Objects;

import org.koin.core.Koin;
import org.koin.core.context.GlobalContext;
import org.koin.core.definition.BeanDefinition;
import org.koin.core.definition.BeanDefinitionKt;
import org.koin.core.definition.Kind;
import org.koin.core.error.DefinitionOverrideException;
import org.koin.core.instance.SingleInstanceFactory;
import org.koin.core.parameter.ParametersHolder;
import org.koin.core.scope.Scope;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KClass;

public final class ScrollbarHost extends ServiceModule {
    public CalendarDialog settingsRepository;
    public ItemRegistry itemRegistry;
    public DatabaseHelper databaseHelper;
    public final LauncherConfig launcherConfig;
    public ItemInfoCache itemInfoCache;
    public LocaleReceiverHolder localeReceiverHolder;
    public ProPromoPresenter wallpaperManager;
    public final IconProvider iconProvider;
    public final ShortcutManager shortcutManager;
    public final ExtraService extraService;
    // Other names the home card and the tiles use for services of the layers below
    public final FavoritesLayout homeLayout;
    public final FavoritesLayout layoutConfig;
    public final FeatureManager features;
    public final NotificationDotsController notificationDots;
    public final SubscriptionTracker subscriptionManager;
    // The home screen's own services
    public final ItemRepository itemRepository;
    public final RefreshPublisher refreshPublisher;
    public final HomeButtonController buttonController;
    public final HomeEventDispatcher homeEventDispatcher;
    public final VariableBroadcaster variableBroadcaster;
    public final HomeDrawer drawer;
    public final CalendarEvents calendarEvents;

    /**
     * Value bundle of a context, its preferences and services. database is copied from appConfig
     * in the constructor, so appConfig must not be null, and a later change to appConfig.database
     * does not show here.
     */
    public static final class AppContextHolder {
        public final Context context;
        public final SharedPreferences preferences;
        public final AnalyticsService appComponents;
        public final AppConfig appConfig;
        public final Database database;

        public AppContextHolder(Context context, SharedPreferences preferences, AnalyticsService appComponents, AppConfig appConfig) {
            this.context = context;
            this.preferences = preferences;
            this.appComponents = appComponents;
            this.appConfig = appConfig;
            this.database = appConfig.database;
        }
    }

    public ScrollbarHost() throws DefinitionOverrideException {
        Koin holder = GlobalContext.INSTANCE.get();
        Scope defaultScope = holder.getScopeRegistry().getRootScope();
        // Registers this instance in the scope; with allowOverride false, saveMapping throws
        // DefinitionOverrideException when an unqualified definition for the type exists
        KClass type = Reflection.getOrCreateKotlinClass(ScrollbarHost.class);
        // The definition ignores its scope and parameters and returns this object, so the root
        // scope hands out this instance instead of building a new one.
        Function2<? super Scope, ? super ParametersHolder, ? extends Object> definition = new Function2() {
            @Override
            public Object invoke(Object scopeArgument, Object parametersArgument) {
                Scope scope = (Scope) scopeArgument;
                ParametersHolder parameters = (ParametersHolder) parametersArgument;
                return ScrollbarHost.this;
            }
        };
        // The definition is scoped to the root scope's qualifier, and the index key below is built
        // from the same type, a null qualifier and that scope qualifier. This is the key a
        // root-scope lookup of ScrollbarHost without a qualifier resolves.
        BeanDefinition beanDefinition = new BeanDefinition<>(defaultScope.getScopeQualifier(), type, null, definition, Kind.Scoped, Collections.emptyList());
        holder.getInstanceRegistry().saveMapping(false,
                BeanDefinitionKt.indexKey(type, null, defaultScope.getScopeQualifier()),
                new SingleInstanceFactory(beanDefinition), true);
        // Each lookup uses no qualifier and no parameters. Koin throws when it has no definition
        // for the class, so the constructor fails if any of these services is undeclared. Because
        // registration ran first, a lookup that itself needs ScrollbarHost finds this instance.
        settingsRepository = (CalendarDialog) GlobalContext.INSTANCE.get().getScopeRegistry()
                .getRootScope()
                .get(Reflection.getOrCreateKotlinClass(CalendarDialog.class), null, null);
        itemRegistry = (ItemRegistry) GlobalContext.INSTANCE.get().getScopeRegistry()
                .getRootScope()
                .get(Reflection.getOrCreateKotlinClass(ItemRegistry.class), null, null);
        databaseHelper = (DatabaseHelper) GlobalContext.INSTANCE.get().getScopeRegistry()
                .getRootScope()
                .get(Reflection.getOrCreateKotlinClass(DatabaseHelper.class), null, null);
        launcherConfig = (LauncherConfig) GlobalContext.INSTANCE.get().getScopeRegistry()
                .getRootScope()
                .get(Reflection.getOrCreateKotlinClass(LauncherConfig.class), null, null);
        itemInfoCache = (ItemInfoCache) GlobalContext.INSTANCE.get().getScopeRegistry()
                .getRootScope()
                .get(Reflection.getOrCreateKotlinClass(ItemInfoCache.class), null, null);
        this.localeReceiverHolder = (LocaleReceiverHolder) GlobalContext.INSTANCE.get().getScopeRegistry()
                .getRootScope()
                .get(Reflection.getOrCreateKotlinClass(LocaleReceiverHolder.class), null, null);
        wallpaperManager = (ProPromoPresenter) GlobalContext.INSTANCE.get().getScopeRegistry()
                .getRootScope()
                .get(Reflection.getOrCreateKotlinClass(ProPromoPresenter.class), null, null);
        iconProvider = (IconProvider) GlobalContext.INSTANCE.get().getScopeRegistry()
                .getRootScope()
                .get(Reflection.getOrCreateKotlinClass(IconProvider.class), null, null);
        shortcutManager = (ShortcutManager) GlobalContext.INSTANCE.get().getScopeRegistry()
                .getRootScope()
                .get(Reflection.getOrCreateKotlinClass(ShortcutManager.class), null, null);
        extraService = (ExtraService) GlobalContext.INSTANCE.get().getScopeRegistry()
                .getRootScope()
                .get(Reflection.getOrCreateKotlinClass(ExtraService.class), null, null);
        // Aliases, not new objects: homeLayout and layoutConfig both name the inherited
        // favoritesLayout, features names billingInfo, notificationDots names dotsController, and
        // subscriptionManager names subscriptionTracker.
        homeLayout = favoritesLayout;
        layoutConfig = favoritesLayout;
        features = billingInfo;
        notificationDots = dotsController;
        subscriptionManager = subscriptionTracker;
        // ItemRepository gets this container while it is only partly built. Fields assigned later
        // in this constructor body, such as refreshPublisher, drawer and calendarEvents, still
        // hold null at this point. Fields with initializers, such as sectionsState and settings,
        // are already set.
        itemRepository = new ItemRepository(this);
        refreshPublisher = new RefreshPublisher();
        buttonController = new HomeButtonController();
        homeEventDispatcher = new HomeEventDispatcher();
        variableBroadcaster = new VariableBroadcaster(context);
        drawer = new HomeDrawer();
        calendarEvents = new CalendarEvents(this);
        // Starts the helper's StartupTask, then builds its ItemStore and gives that store to a new
        // StoreController. The store therefore exists before the controller that wraps it.
        DatabaseHelper helper = databaseHelper;
        (helper.startupTask = new StartupTask(helper.app)).start();
        ItemStore itemStore = helper.itemStore = new ItemStore(helper.app, helper.storage);
        helper.storeController = new StoreController(helper.app, itemStore);
        // Whatever thread notifies the store, each notification posts one call to
        // appRegistry.onAppsStored on a Handler for the main looper. That call runs later, on the
        // main thread.
        itemStore.listeners.add(() -> new android.os.Handler(android.os.Looper.getMainLooper())
                .post(appRegistry::onAppsStored));
        HomeActivityLifecycleCallbacks callbacks = helper.app.networkMonitor.callbacks;
        // The contains check keeps the helper in the callback list at most once, so it is not
        // notified twice for one event.
        if (!callbacks.listeners.contains(helper)) {
            callbacks.listeners.add(helper);
        }
        LocaleReceiverHolder receiverHolder = this.localeReceiverHolder;
        receiverHolder.app.closeables.add(receiverHolder);
        Context appContext = receiverHolder.app.context;
        receiverHolder.context = appContext;
        // Drop a receiver left from an earlier registration before registering a new one
        BroadcastReceiver previousReceiver = receiverHolder.receiver;
        if (previousReceiver != null) {
            // Throws NullPointerException when the app has no context, before unregisterReceiver
            // is reached. The stale receiver is then left in place.
            Objects.requireNonNull(appContext);
            appContext.unregisterReceiver(previousReceiver);
            receiverHolder.receiver = null;
        }
        // The inner ChangeReceiver is bound to this holder, and the holder keeps it so that a
        // later registration can unregister it first.
        receiverHolder.receiver = receiverHolder.new ChangeReceiver();
        // Locale changes and work profiles being added or removed are listened for on every
        // platform. Platform flags decide the rest: wallpaper changes join unless
        // noWallpaperBroadcast is set, Muzei artwork and INSTALL_SHORTCUT join unless
        // noLegacyBroadcasts is set, and the three profile-state actions join only when
        // hasProfileStateBroadcasts is set.
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.LOCALE_CHANGED");
        if (!Platform.noWallpaperBroadcast) {
            filter.addAction("android.intent.action.WALLPAPER_CHANGED");
        }
        // Read once and used for both legacy actions, so the two actions are added or skipped
        // together.
        boolean noLegacyBroadcasts = Platform.noLegacyBroadcasts;
        if (!noLegacyBroadcasts) {
            filter.addAction("com.google.android.apps.muzei.ACTION_ARTWORK_CHANGED");
        }
        filter.addAction("android.intent.action.MANAGED_PROFILE_ADDED");
        filter.addAction("android.intent.action.MANAGED_PROFILE_REMOVED");
        if (Platform.hasProfileStateBroadcasts) {
            filter.addAction("android.intent.action.MANAGED_PROFILE_AVAILABLE");
            filter.addAction("android.intent.action.MANAGED_PROFILE_UNAVAILABLE");
            filter.addAction("android.intent.action.MANAGED_PROFILE_UNLOCKED");
        }
        if (!noLegacyBroadcasts) {
            filter.addAction("com.android.launcher.action.INSTALL_SHORTCUT");
        }
        Context registerContext = receiverHolder.context;
        Objects.requireNonNull(registerContext);
        registerContext.registerReceiver(receiverHolder.receiver, filter);
    }

    // The members LauncherStartup reads, served by the services above or resolved on first use
    public AppsDispatcher getAppLoader() {
        // Returns the inherited appLoader.
        return appLoader;
    }

    /**
     * This method and getIndexer both return the one ShortcutManager resolved in the constructor.
     */
    public ShortcutManager getPackageMonitor() {
        return shortcutManager;
    }

    public ShortcutManager getIndexer() {
        return shortcutManager;
    }

    public Tracker getUsageTracker() {
        return tracker;
    }

    public LauncherConfig getOptions() {
        return launcherConfig;
    }

    public Repository getNativeRepository() {
        return nativeRepository;
    }

    public WidgetRepository getWidgetStore() {
        return widgetRepository;
    }

    /**
     * Looked up in the root scope on every call rather than stored, so construction does not need
     * this definition. If it is missing, only this call throws.
     */
    public NotificationMonitor getNotificationMonitor() {
        return (NotificationMonitor) GlobalContext.INSTANCE.get().getScopeRegistry().getRootScope()
                .get(Reflection.getOrCreateKotlinClass(NotificationMonitor.class), null, null);
    }

    // The home list's opened group tile, closed again by HomeActivityTask on a forced refresh
    public final OpenedGroup openedGroup = new OpenedGroup();
    /**
     * Null until the first getGestureHandler call, after which the same handler is kept.
     */
    private core.GestureHandler gestureHandler;
    private HapticFeedback feedback;

    // The home gestures that lock the screen (ScrollbarView's double tap)
    public synchronized core.GestureHandler getGestureHandler() {
        // Because the method is synchronized, concurrent first calls share one GestureHandler
        // instead of each building its own. The handler receives this container.
        if (gestureHandler == null) {
            gestureHandler = new core.GestureHandler(this);
        }
        return gestureHandler;
    }

    public synchronized HapticFeedback getFeedback() {
        // Built on first request from the inherited context, under the same lock as
        // getGestureHandler, and reused afterwards.
        if (feedback == null) {
            feedback = new HapticFeedback(context);
        }
        return feedback;
    }

    public HomeEventDispatcher getHomeEventDispatcher() {
        return homeEventDispatcher;
    }

    /**
     * Resolved from Koin on each call, in the same way as getNotificationMonitor.
     */
    public AccessibilityMonitor getAccessibilityMonitor() {
        return (AccessibilityMonitor) GlobalContext.INSTANCE.get().getScopeRegistry().getRootScope()
                .get(Reflection.getOrCreateKotlinClass(AccessibilityMonitor.class), null, null);
    }

    // The members the favourites page (AgendaCard) reads
    // The home screen in front, which opens search; set by the home screen while it is shown
    public HomeScreenController searchController;
    // The scrollbar sections of the favourites page
    public final SectionsState sectionsState = new SectionsState();
    // Whether search asks the Sesame bridge too, and the apps its shortcuts open
    public final QuickSearchSettings quickSearchSettings = new QuickSearchSettings(this);

    /** The launcher activity this container serves while one is running; null otherwise. */
    public android.app.Activity activity;

    /**
     * Returns the inherited tileStyle.
     */
    public TileStyleHolder getThemeManager() {
        return tileStyle;
    }

    /** The user profile this process runs in. */
    public DatabaseHelper.Profile getProfile() {
        // Builds a new Profile on each call from 0 and Process.myUserHandle(), so two calls return
        // distinct objects for the same user handle.
        return new DatabaseHelper.Profile(0, android.os.Process.myUserHandle());
    }

    public SharedPreferences getPrefs() {
        return preferences;
    }

    /**
     * Returns the same billingInfo object that the features field holds.
     */
    public FeatureManager getOnboardingFlow() {
        return billingInfo;
    }

    /**
     * Returns the same dotsController object that the notificationDots field holds.
     */
    public NotificationDotsController getItemWrapper() {
        return dotsController;
    }

    // The settings' preferences, which the analytics opt-in writes, and the licence check
    public final Settings settings = new Settings();
    /**
     * Copies the inherited licenseChecker reference when the fields are initialized, which is
     * before the constructor body runs. Reassigning licenseChecker later does not change this
     * field.
     */
    public final LicenseChecker license = licenseChecker;

    // The saved profiles the profiles dialog lists
    public final ProfileStore profileStore = new ProfileStore(context);

    /**
     * Inner view onto the container's preferences and data helper. It is built during field
     * initialization, before the constructor body assigns databaseHelper.
     */
    public final class Settings {
        /**
         * Captured once when the Settings object is built, so a later change to the inherited
         * preferences field is not seen here.
         */
        public final SharedPreferences sharedPreferences = getPrefs();

        /**
         * The home data's helper, which says whether a permission dialog holds the home screen's
         * work back.
         */
        public DatabaseHelper get() {
            // Reads the outer field at call time, so it returns the helper resolved in the
            // constructor even though this Settings object was built before that assignment.
            return databaseHelper;
        }
    }
}
