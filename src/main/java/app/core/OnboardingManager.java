/*
 * Tracks which onboarding cards are done as bits of one long, persisted in shared preferences, and
 * builds the action card for each onboarding event type. The constructor loads that word and
 * builds flagPairs as the bit-to-type table. When some of the plain onboarding bits are still
 * clear, it hands a pending mask to FlagBits.forEach, and then it attaches itself to the feature
 * manager. isActive maps a type to its bit and asks shouldShow; card callbacks call setFlag, which
 * persists the change and reports the affected type to the subscription tracker. onLifecycleEvent
 * reports the two pro cards again because their visibility also follows pro state.
 */
package app.core;

import android.content.SharedPreferences;

import dralalio.launcher.R;
import dralalio.launcher.core.LauncherApplication;
import dralalio.launcher.dialog.DialogManager;
import dralalio.launcher.util.SwitchCaseException;

import java.util.List;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

/**
 * Each onboarding item owns one bit of onboardingFlags; a set bit means the item is done and its
 * card is no longer pending, a clear bit means it may still be shown.
 */
public final class OnboardingManager implements NotificationGroupListener, FeatureManager.ItemBuilder {
    /**
     * Bit mask for the pro onboarding calendar flag.
     */
    private static final long PRO_ONBOARDING_CALENDAR_FLAG = 0b1;
    /**
     * Bit mask for the pro promotion flag.
     */
    private static final long PRO_PROMOTION_FLAG = 0b100;
    /**
     * Bit mask for the hide apps onboarding flag.
     */
    private static final long HIDE_APPS_ONBOARDING_FLAG = 0b1000;
    /**
     * Bit mask for the notification onboarding flag.
     */
    private static final long NOTIFICATION_ONBOARDING_FLAG = 0b10000;
    /**
     * Bit mask for the left alphabet onboarding flag.
     */
    private static final long LEFT_ALPHABET_ONBOARDING_FLAG = 0b100000;
    /**
     * Bit mask for the onboarding bundle flag.
     */
    private static final long ONBOARDING_BUNDLE_FLAG = 0b1000000;
    /**
     * Bit mask for the search gesture changed flag.
     */
    private static final long SEARCH_GESTURE_CHANGED_FLAG = 0b10000000;
    /**
     * Bit mask for the familiarize onboarding flag.
     */
    private static final long FAMILIARIZE_ONBOARDING_FLAG = 0b100000000;
    /**
     * Bit mask for the settings onboarding flag.
     */
    private static final long SETTINGS_ONBOARDING_FLAG = 0b1000000000;
    /**
     * Bit mask for the pro onboarding weather flag.
     */
    private static final long PRO_ONBOARDING_WEATHER_FLAG = 0b10000000000;
    /**
     * Bit mask for the wellbeing analytics opt-in flag.
     */
    private static final long WELLBEING_ANALYTICS_OPT_IN_FLAG = 0b100000000000;

    /**
     * Base onboarding notification state.
     */
    public long onboardingFlags;

    public final AppDependencies dependencies;
    public final FeatureManager featureManager;
    /**
     * Backing store for the flag word; setFlag writes it back under the same ONBOARDING_FLAGS key
     * the constructor reads.
     */
    public final SharedPreferences preferences;
    /**
     * Receives updateSubscription calls with an event type whenever that type's visibility may
     * have changed.
     */
    public final SubscriptionTracker stateNotifier;
    /**
     * Table between single-bit flags and event types, scanned linearly in both directions by
     * isActive and typeForFlag; each constant appears once, so every flag maps to exactly one type
     * and back.
     */
    public final List<Pair<Long, BatchEvent>> flagPairs;

    /**
     * @param dependencies    The app dependencies.
     * @param featureManager The feature manager.
     */
    public OnboardingManager(final AppDependencies dependencies, final FeatureManager featureManager) {
        // Order matters here: preferences must be assigned before the flag word is loaded from it.
        // With nothing stored, that word defaults to 3000, which sets the hide apps, notification,
        // left alphabet, search gesture, familiarize, settings and wellbeing bits, leaving only
        // the pro calendar, pro promotion, bundle and pro weather items pending.
        this.dependencies = dependencies;
        this.featureManager = featureManager;
        this.preferences = dependencies.preferences;
        this.stateNotifier = dependencies.subscriptionTracker;

        boolean debuggable = LauncherApplication.debuggable;

        // Load onboarding notifications.
        this.onboardingFlags = this.preferences.getLong("dralalio.launcher.key.ONBOARDING_FLAGS", 3000);
        // Maps each flag bit to its onboarding type.
        this.flagPairs = CollectionsKt.listOf(
                new Pair<Long, BatchEvent>(PRO_ONBOARDING_CALENDAR_FLAG, BatchEvent.PRO_ONBOARDING_CALENDAR),
                new Pair<Long, BatchEvent>(PRO_PROMOTION_FLAG, BatchEvent.PRO_PROMOTION),
                new Pair<Long, BatchEvent>(HIDE_APPS_ONBOARDING_FLAG, BatchEvent.HIDE_APPS_ONBOARDING),
                new Pair<Long, BatchEvent>(NOTIFICATION_ONBOARDING_FLAG, BatchEvent.NOTIFICATION_ONBOARDING),
                new Pair<Long, BatchEvent>(LEFT_ALPHABET_ONBOARDING_FLAG, BatchEvent.LEFT_ALPHABET_ONBOARDING),
                new Pair<Long, BatchEvent>(ONBOARDING_BUNDLE_FLAG, BatchEvent.ONBOARDING_BUNDLE),
                new Pair<Long, BatchEvent>(SEARCH_GESTURE_CHANGED_FLAG, BatchEvent.SEARCH_GESTURE_CHANGED),
                new Pair<Long, BatchEvent>(FAMILIARIZE_ONBOARDING_FLAG, BatchEvent.FAMILIARIZE_ONBOARDING),
                new Pair<Long, BatchEvent>(SETTINGS_ONBOARDING_FLAG, BatchEvent.SETTINGS_ONBOARDING),
                new Pair<Long, BatchEvent>(PRO_ONBOARDING_WEATHER_FLAG, BatchEvent.PRO_ONBOARDING_WEATHER),
                new Pair<Long, BatchEvent>(WELLBEING_ANALYTICS_OPT_IN_FLAG, BatchEvent.WELLBEING_ANALYTICS_OPT_IN)
        );

        featureManager.getState();
        // Runs only while any non-pro onboarding flag is still unset.
        if ((onboardingFlags & 0xbf8L) != 3064L) {
            // 3064 is the hide apps, notification, left alphabet, bundle, search gesture,
            // familiarize, settings and wellbeing bits. With the default 3000, 3000 & 3064 = 3000,
            // not 3064, because the bundle bit (64) is clear, so this branch runs.
            long pendingFlags = 3064;
            // Remote boolean; any value other than Boolean.TRUE, including null, keeps the
            // wellbeing bit in the mask.
            Boolean disableWellbeingPrompt = dependencies.analyticsService.getBoolean("disable_wellbeing_opt_in_prompt");
            if(Intrinsics.areEqual(disableWellbeingPrompt, Boolean.TRUE)) {
                // 1016 is 3064 without the wellbeing bit (2048), so the opt-in prompt is left out
                // of the pending mask.
                pendingFlags = 1016;
            }

            FlagBits.forEach(pendingFlags, new OnboardingPromptTask(this));
        }

        // Kept after flagPairs is assigned: isActive and typeForFlag scan that list, so it must
        // exist before anything can call back into this manager.
        FeatureManager.attach(featureManager, this, false, 2);
    }

    @Override
    public void onLifecycleEvent(final LifecycleEvent event) {
        // Visits the powers of two from 1 to 1024; the test below keeps only 1 and 1024, so only
        // the calendar and weather pro types are reported. Bits such as 2, which has no entry in
        // flagPairs, never reach typeForFlag and so cannot throw.
        for (long index = PRO_ONBOARDING_CALENDAR_FLAG; index <= (PRO_ONBOARDING_CALENDAR_FLAG | PRO_ONBOARDING_WEATHER_FLAG); index <<= 1) {
            if ((index & (PRO_ONBOARDING_CALENDAR_FLAG | PRO_ONBOARDING_WEATHER_FLAG)) == index) {
                this.stateNotifier.updateSubscription(this.typeForFlag(index), this);
            }
        }
    }

    /**
     * @return `true` if the onboarding item is pending, `false` if not.
     */
    @Override
    public boolean isActive(final BatchEvent type) {
        // Linear search of flagPairs by event type; the first match wins, and the table holds one
        // pair per type.
        Pair<Long, BatchEvent> pair = null;
        for (Pair<Long, BatchEvent> element : this.flagPairs) {
            if (element.getSecond() == type) {
                pair = element;
                break;
            }
        }

        final Long flag = pair != null ? pair.getFirst() : null;
        if (flag != null) {
            return this.shouldShow(flag);
        }

        // A type with no entry in flagPairs throws instead of being reported as inactive.
        throw new SwitchCaseException(type);
    }

    /**
     * Pending while any bit of flag is clear. With onboardingFlags 3000 and flag 64 (bundle), 3000
     * & 64 = 0, so it shows. For flag 1024 (weather) the bit is also clear, but 1024 & 1025 is
     * non-zero, so proEnabled must be true too. PRO_PROMOTION (4) is outside that pro mask and
     * depends on its flag alone.
     */
    public final boolean shouldShow(final long flag) {
        // Pro onboarding items only show once pro is unlocked.
        return (this.onboardingFlags & flag) != flag &&
                (((flag & (PRO_ONBOARDING_CALENDAR_FLAG | PRO_ONBOARDING_WEATHER_FLAG)) == 0) || featureManager.getState().proEnabled);
    }

    /**
     * Sets the onboarding flag.
     *
     * @param flag    The flag that should change.
     * @param enabled `true` if the flag should be enabled, `false` if not.
     */
    public final void setFlag(final long flag, final boolean enabled) {
        // Parsed as ((onboardingFlags & flag) == flag) == enabled: returns without writing or
        // notifying when the flag is already fully set for enabling, or not fully set for
        // clearing. With flags 3000, setFlag(64, true) gives 3000 & 64 = 0, so false differs from
        // true and it proceeds.
        if ((this.onboardingFlags & flag) == flag == enabled) return;

        // Continuing the example, 3000 | 64 = 3064; clearing ANDs with the complement and drops
        // every bit of flag.
        this.onboardingFlags = enabled ? this.onboardingFlags | flag : this.onboardingFlags & ~flag;

        final SharedPreferences.Editor editor = this.preferences.edit();
        editor.putLong("dralalio.launcher.key.ONBOARDING_FLAGS", this.onboardingFlags);
        // apply updates the in-memory preferences at once and writes to disk asynchronously, so a
        // failed disk write is not reported here.
        editor.apply();
        try {
            // typeForFlag throws for any value that is not one single table flag, such as a
            // multi-bit mask; the new flags are still stored and only the notification is skipped.
            this.stateNotifier.updateSubscription(this.typeForFlag(flag), this);
        } catch (final SwitchCaseException ignored) {
        }
    }

    @Override
    public ActionCard buildCard(final BatchEvent type, final ActionCard.CardActionHandler config) {
        // The pro promotion's handler sets its flag and opens the pro sheet. The
        // calendar, weather, hide apps, notification and wellbeing cards do not set their own flag
        // here.
        switch (type) {
            case PRO_ONBOARDING_CALENDAR: {
                return new ActionCard(config, R.string.pref_calendar_home_events_explanation, null, R.string.button_more, null, R.drawable.ic_event_24dp, null, null, CalendarPromptAction.INSTANCE, 212);
            }
            case PRO_ONBOARDING_WEATHER: {
                return new ActionCard(config, R.string.weather_enable_prompt, null, R.string.button_show_me_how, null, R.drawable.ic_sun_24dp, null, null, WeatherPromptAction.INSTANCE, 212);
            }
            case PRO_PROMOTION: {
                return new ActionCard(config, R.string.pro_message_upgrade, null, R.string.button_show, null, R.drawable.ic_pro_upgrade, null, null, new PromoClickHandler(config, featureManager), 212);
            }
            case HIDE_APPS_ONBOARDING: {
                return new ActionCard(config, R.string.hide_apps_optimize_app_list, null, R.string.button_sure, null, R.drawable.ic_clean_up_24dp, null, null, new HideAppsAction(config), 212);
            }
            case NOTIFICATION_ONBOARDING: {
                return new ActionCard(config, R.string.notification_onboarding_title, null, R.string.button_enable, null, R.drawable.ic_message_24dp, null, null, new NotificationAction(config), 212);
            }
            case LEFT_ALPHABET_ONBOARDING: {
                return new ActionCard(config, R.string.left_alphabet_onboarding_message, null, R.string.button_okay, null, R.drawable.ic_arrow_back_24dp, null, null, new Function2() {
                    @Override
                    public Object invoke(Object onboardingCard, Object view) {
                        // Shows the hide-apps dialog first, then marks the left alphabet item
                        // done, which also persists and notifies the tracker.
                        DialogManager.showDialog(dependencies.dialogManager, new ConfirmableAction(dependencies.context, true, HideAppsDialogs.INSTANCE), false, null, 6);
                        setFlag(LEFT_ALPHABET_ONBOARDING_FLAG, true);
                        return Unit.INSTANCE;
                    }
                }, 212);
            }
            case ONBOARDING_BUNDLE: {
                return new ActionCard(config, R.string.onboarding_bundle, null, R.string.button_show_me_how, null, R.drawable.ic_light_bulb_24dp, null, null, new Function2() {
                    @Override
                    public Object invoke(Object onboardingCard, Object view) {
                        // Marked done before the remote lookup, so the bundle card is retired
                        // whatever that lookup returns.
                        setFlag(ONBOARDING_BUNDLE_FLAG, true);

                        Analytics.logEvent(dependencies.analytics, "onboarding_open_bundle", null, 2);

                        Long flags = dependencies.analyticsService.getLong("onboarding_bundle_flags");
                        // When the remote value is null, the fallback is 56, the hide apps,
                        // notification and left alphabet bits (8 + 16 + 32).
                        long bundleFlags = flags != null ? flags : LEFT_ALPHABET_ONBOARDING_FLAG | NOTIFICATION_ONBOARDING_FLAG | HIDE_APPS_ONBOARDING_FLAG;
                        // 824 is the hide apps, notification, left alphabet, familiarize and
                        // settings bits (8 + 16 + 32 + 256 + 512), passed to FlagBits.forEach
                        // together with the chosen bundleFlags.
                        FlagBits.forEach(824L, new BundleFlagsTask(bundleFlags, OnboardingManager.this));
                        return Unit.INSTANCE;
                    }
                }, 212);
            }
            case SEARCH_GESTURE_CHANGED: {
                return new ActionCard(config, R.string.pref_search_gesture_change_message, null, R.string.button_great, null, R.drawable.ic_gesture_swipe_up, null, null, new Function2() {
                    @Override
                    public Object invoke(Object onboardingCard, Object view) {
                        // Acknowledge-only card: the click just marks the item done so it stops
                        // being pending.
                        setFlag(SEARCH_GESTURE_CHANGED_FLAG, true);
                        return Unit.INSTANCE;
                    }
                }, 212);
            }
            case FAMILIARIZE_ONBOARDING: {
                return new ActionCard(config, R.string.familiarize_onboarding_message, null, R.string.button_alright, null, R.drawable.ic_trending_up_24dp, null, null, new Function2() {
                    @Override
                    public Object invoke(Object onboardingCard, Object view) {
                        setFlag(FAMILIARIZE_ONBOARDING_FLAG, true);
                        return Unit.INSTANCE;
                    }
                }, 212);
            }
            case SETTINGS_ONBOARDING: {
                return new ActionCard(config, R.string.settings_onboarding_message, null, R.string.button_great, null, R.drawable.settings_gear, null, null, new Function2() {
                    @Override
                    public Object invoke(Object onboardingCard, Object view) {
                        // Same pattern as the left alphabet card: the dialog is shown, then the
                        // settings bit is set.
                        DialogManager.showDialog(dependencies.dialogManager, new ConfirmableAction(dependencies.context, true, SettingsDialogs.INSTANCE), false, null, 6);
                        setFlag(SETTINGS_ONBOARDING_FLAG, true);
                        return Unit.INSTANCE;
                    }
                }, 212);
            }
            case WELLBEING_ANALYTICS_OPT_IN: {
                return new ActionCard(config, R.string.wellbeing_research_opt_in, null, R.string.button_more, null, R.drawable.ic_volunteer_activism, null, null, WellbeingOptInAction.INSTANCE, 212);
            }
            default: {
                // Any BatchEvent value without a case above throws instead of yielding no card.
                throw new SwitchCaseException(type);
            }
        }
    }

    /**
     * Reverse lookup used by onLifecycleEvent and setFlag; getFirst() returns a Long compared
     * against a long, so it is unboxed and compared by value.
     */
    public final BatchEvent typeForFlag(final long flag) {
        Pair<Long, BatchEvent> pair = null;
        for (Pair<Long, BatchEvent> element : this.flagPairs) {
            if (element.getFirst() == flag) {
                pair = element;
                break;
            }
        }

        final BatchEvent type = pair != null ? pair.getSecond() : null;
        if (type != null) {
            return type;
        }

        // Only exact single table flags match: 0, 2 or a combined mask such as 56 all throw,
        // carrying the number as text.
        throw new SwitchCaseException(String.valueOf(flag));
    }
}
