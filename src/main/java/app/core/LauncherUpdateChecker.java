/*
 * Decides when the update prompt, the set-default-launcher prompt and the changelog cards should
 * be shown, and builds those cards for the subscription tracker. The constructor registers this
 * object as a tick listener and with the analytics service's change listeners, then runs the
 * changelog check at once. Each tick that comes more than a day after the last check recomputes
 * updateRequired from analytics values and the clock, then resubscribes the prompts and asks the
 * rating prompt to show. The tracker then calls isActive and buildCard with a BatchEvent; card
 * clicks open the store page or a download link, or request the home role. Changelog items are
 * inner objects that share the CHANGELOG_VERSION_CODE preference with this class and hand over to
 * the next due item once shown.
 */
package app.core;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import dralalio.launcher.R;
import dralalio.launcher.dialog.DialogManager;
import dralalio.launcher.model.HomeActivityLifecycleCallbacks;
import dralalio.launcher.util.SwitchCaseException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.functions.Function1;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Reflection;
import kotlin.jvm.internal.Intrinsics;

public final class LauncherUpdateChecker
        implements NotificationGroupListener, TickListener, RefreshableSource {

    public static final UpdateCompanion Companion = new UpdateCompanion(null);

    public final AppDependencies host;
    public final Context context;
    public final SubscriptionTracker eventBus;
    /**
     * This is the AnalyticsService that supplies min_version, blacklisted_versions and
     * external_download_link, not SharedPreferences; plain SharedPreferences access goes through
     * host.preferences.
     */
    public final AnalyticsService preferences;
    /**
     * Starts at 0, so the first onTick after construction always passes the one-day gap and runs a
     * check.
     */
    public long lastCheckTime;
    /**
     * Holds the last isUpdateRequired result for showUpdateDialog, so it stays false until onTick
     * or refreshUpdateState has run.
     */
    public boolean updateRequired;

    public LauncherUpdateChecker(AppDependencies launcher) {
        this.host = launcher;
        this.context = launcher.context;
        this.eventBus = launcher.subscriptionTracker;
        this.preferences = launcher.analyticsService;

        HomeActivityLifecycleCallbacks delegate = launcher.networkMonitor.callbacks;
        // The contains check keeps this object from being registered twice on the shared listeners
        // list, which would run the daily check twice per tick.
        if (!delegate.listeners.contains(this)) {
            delegate.listeners.add(this);
        }
        preferences.changeListeners.add(this);
        // Runs during construction, so a pending changelog card is subscribed before the first
        // tick.
        showChangelogIfNeeded();
    }

    /**
     * Returns true as soon as an activity in the com.android.vending package was found and a
     * launch was tried, even if the launch failed and a toast or error was shown instead; it
     * returns false only when no such activity resolves, which lets openDownloadLink fall back to
     * a URL.
     */
    public final boolean openStorePage(View sourceView) {
        Intent storeIntent = IntentFactory.createStoreIntent(this.context, "dralalio.launcher");
        for (ResolveInfo resolvedActivity : this.context.getPackageManager().queryIntentActivities(storeIntent, 0)) {
            if (Intrinsics.areEqual(resolvedActivity.activityInfo.applicationInfo.packageName, "com.android.vending")) {
                ActivityInfo activityInfo = resolvedActivity.activityInfo;
                // Pinning the intent to this exact component keeps other handlers of the store
                // intent from receiving it.
                storeIntent.setComponent(new ComponentName(
                        activityInfo.applicationInfo.packageName,
                        activityInfo.name));
                GeocoderUtilsKt.addTaskFlagsOptional(storeIntent, false, 1);
                // With a null view the source bounds stay null and makeOptions gets null too, so
                // the default options are used.
                storeIntent.setSourceBounds(sourceView == null ? null : ViewInflater.getSourceBounds(sourceView));
                Animations animations = Animations.INSTANCE;
                Bundle startTransition = animations.makeOptions(sourceView);
                if (startTransition == null) startTransition = animations.defaultOptions(context);

                try {
                    context.startActivity(storeIntent, startTransition);
                } catch (ActivityNotFoundException e) {
                    ToastUtils.showToast(context, R.string.error_app_not_available, context, Toast.LENGTH_SHORT);
                } catch (Exception e) {
                    GeocoderUtilsKt.showUnknownError(e, context, null, 0);
                }
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isActive(BatchEvent event) {
        int ordinal = event.ordinal();
        boolean show = true;
        // Only ordinals 5 and 7 are handled; any other event throws SwitchCaseException instead of
        // returning false.
        if (ordinal != 5) {
            if (ordinal != 7) {
                throw new SwitchCaseException(event);
            }
            // update prompt
            show = isUpdateRequired();
        } else {
            // set-default-launcher prompt
            Context context = host.context;
            // Resolving a HOME intent gives the activity the system would use as home, so a
            // matching package name means this app is already the default launcher.
            ResolveInfo homeInfo = context.getPackageManager()
                    .resolveActivity(new Intent("android.intent.action.MAIN")
                    .addCategory("android.intent.category.HOME"), 0);
            boolean isDefaultLauncher;
            try {
                isDefaultLauncher = homeInfo != null && homeInfo.activityInfo != null
                        && Intrinsics.areEqual(context.getPackageName(), homeInfo.activityInfo.packageName);
            } catch (Exception e) {
                ErrorLogger.log(e, null);
                // A failed check counts as already default, so the prompt is hidden rather than
                // shown on an error.
                isDefaultLauncher = true;
            }
            // The prompt is also hidden once the user has set the suppress flag.
            if (isDefaultLauncher
                    || host.preferences.getBoolean("dralalio.launcher.key.SUPPRESS_SET_LAUNCHER_PROMPT", false)) {
                show = false;
            }
        }
        return show;
    }

    /**
     * Checks run in a fixed order, and the first cutoff wins over everything. When min_version is
     * set, the second cutoff is skipped and only the version comparison applies. Example:
     * min_version 480 gives true, because 475 < 480. With min_version 470 and blacklisted_versions
     * [470, 475], the result is true through the list. With no min_version, a time before the
     * second cutoff and no list, the result is false.
     */
    public final boolean isUpdateRequired() {
        long time = System.currentTimeMillis();
        // Builds past these points in time always ask for an update.
        if (time > 1643725012314L) {
            return true;
        }

        Long minVersion = preferences.getLong("min_version");
        if (minVersion == null) {
            if (time > 1635949012314L) {
                return true;
            }
        } else if (475L < minVersion) {
            return true;
        }

        List<Integer> blacklist = preferences.getIntList("blacklisted_versions", null);
        if (blacklist == null || blacklist.isEmpty()) {
            return false;
        }
        // Only an exact entry of 475 counts; nearby versions in the list have no effect.
        return blacklist.contains(475);
    }

    @Override
    public void onTick(long ms) {
        // The ms argument is ignored; the gap is measured against the wall clock.
        long time = System.currentTimeMillis();
        // check at most once a day
        if (time > this.lastCheckTime + 86400000L) {
            this.lastCheckTime = time;
            this.updateRequired = isUpdateRequired();
            // When no update is required nothing is sent from here, so an update card shown
            // earlier is only refreshed by refreshUpdateState.
            if (this.updateRequired) eventBus.updateSubscription(BatchEvent.UPDATE_LAUNCHER, this);
            // The default-launcher prompt is resubscribed on every daily check; isActive decides
            // whether it actually shows.
            requestSetDefaultLauncher();
            // The rating prompt asks only once it is due.
            SearchServicesKt.getRatingPrompt(host).show(false);
        }
    }

    @Override
    public void onStop() {
    }

    @Override
    public void refreshUpdateState() {
        updateRequired = isUpdateRequired();
        // Sent whether or not an update is required, so the tracker can also withdraw the update
        // card once isActive turns false.
        eventBus.updateSubscription(BatchEvent.UPDATE_LAUNCHER, this);
    }

    /**
     * Sets or clears an onboarding flag bit (16 is the notification onboarding), so the prompt
     * card of that bit is withdrawn once the user has done what it asks.
     */
    public final void schedule(long flag, boolean enabled) {
        // The manager is looked up in the Koin root scope on every call, so Koin must already be
        // started when schedule runs.
        OnboardingManager onboarding = (OnboardingManager) org.koin.core.context.GlobalContext.INSTANCE.get()
                .getScopeRegistry()
                .getRootScope()
                .get(Reflection.getOrCreateKotlinClass(OnboardingManager.class), null, null);
        onboarding.setFlag(flag, enabled);
    }

    @Override
    public ActionCard buildCard(BatchEvent type, ActionCard.CardActionHandler hooks) {
        switch (type.ordinal()) {
            case 5:
                final class SetDefaultClickAction extends Lambda implements Function2 {

                    SetDefaultClickAction() {
                        super(2);
                    }

                    @Override
                    public Object invoke(Object promptObject, Object viewObject) {
                        ActionCard prompt = (ActionCard) promptObject;
                        View view = (View) viewObject;
                        LauncherRoleManager roleManager = LauncherRoleManager.INSTANCE;
                        // If the app is already the default launcher, the click does nothing
                        // beyond returning.
                        if (!roleManager.isDefaultLauncher(LauncherUpdateChecker.this.context)) {
                            ScrollbarHost scope = hooks.context;

                            roleManager.requestRole(LauncherUpdateChecker.this.context, view);
                            // The role request comes first, then HomeLauncherPoller is launched in
                            // the card's scope with this prompt card.
                            CoroutineLauncher.launch(scope, null, null,
                                    new HomeLauncherPoller(LauncherUpdateChecker.this, scope, prompt, null), 3, null);
                        }
                        return Unit.INSTANCE;
                    }
                }
                // The title depends on the time since first start. With no stored FIRST_START_TIME
                // the default is now, the difference is about 0 ms and the first-time text is
                // used. A start 30 hours ago gives 108,000,000 ms, which is not below 86,400,000,
                // so the select-again text is used.
                return new ActionCard(hooks,
                        System.currentTimeMillis() - host.preferences.getLong("dralalio.launcher.key.FIRST_START_TIME", System.currentTimeMillis()) < 24 * 60 * 60 * 1000
                                ? R.string.select_home_first_time : R.string.select_home_again,
                        null,
                        R.string.button_sure,
                        null,
                        R.drawable.ic_home_24dp,
                        null,
                        null,
                        new SetDefaultClickAction(), 212);
            case 7:
                final class UpdateClickAction extends Lambda implements Function2 {

                    UpdateClickAction() {
                        super(2);
                    }

                    @Override
                    public Object invoke(Object promptObject, Object viewObject) {
                        View view = (View) viewObject;
                        // The update card's button goes through openDownloadLink, so it tries the
                        // store first and otherwise opens a URL.
                        LauncherUpdateChecker.this.openDownloadLink(view);
                        return Unit.INSTANCE;
                    }

                }

                return new ActionCard(hooks,
                        R.string.update_prompt_title,
                        null,
                        R.string.update_prompt_positive,
                        null,
                        R.drawable.ic_get_app_24dp,
                        null,
                        null,
                        new UpdateClickAction(), 212);
            default:
                throw new SwitchCaseException(type);
        }
    }

    public final void requestSetDefaultLauncher() {
        // Always sent; whether the card appears is left to isActive with ordinal 5.
        eventBus.updateSubscription(BatchEvent.SET_DEFAULT_LAUNCHER, this);
    }

    public final void saveChangelogVersion(int version) {
        SharedPreferences.Editor edit = host.preferences.edit();
        edit.putInt("dralalio.launcher.key.CHANGELOG_VERSION_CODE", version);
        // apply updates the in-memory preferences at once, so showChangelogIfNeeded and isActive
        // read the new value right after this call.
        edit.apply();
    }

    public final void openDownloadLink(View view) {
        // The store page is preferred; the link comes from the analytics service, or from the
        // fixed default when that key is absent.
        if (openStorePage(view)) return;
        String downloadLink = host.analyticsService.getString("external_download_link");
        if (downloadLink == null) downloadLink = "https://releases.example/launcher";
        ExternalLinks.openUrl(host.context, downloadLink);
    }

    public final boolean showUpdateDialog() {
        // Reads the cached flag instead of recomputing, and returns whether a dialog was
        // requested.
        if (!updateRequired) {
            return false;
        }
        DialogManager.show(host.dialogManager, false, false, UpdateDialogConfigurer.INSTANCE, 3);
        return true;
    }

    public final void showChangelogIfNeeded() {
        // A missing key defaults to 475, so on a fresh install no changelog card is shown.
        int lastSeenVersion = this.host.preferences.getInt("dralalio.launcher.key.CHANGELOG_VERSION_CODE", 475);
        if (lastSeenVersion == 475) return;

        Iterable changelogItems = CollectionsKt.listOf(new VersionedChangelogItem[]{
                new VersionedChangelogItem(450, Changelog450Condition.INSTANCE, new Changelog450Action(this)),
                new VersionedChangelogItem(460, Changelog460Condition.INSTANCE, new Changelog460Action(this)),
                new VersionedChangelogItem(470, Changelog470Condition.INSTANCE, new Changelog470Action(this))});

        ArrayList items = new ArrayList<>();
        for (Object entry : changelogItems) {
            VersionedChangelogItem item = (VersionedChangelogItem) entry;
            // An item qualifies only if its version is above the last one seen and its condition
            // holds for the host.
            if (item.versionCode > lastSeenVersion && item.condition.invoke(this.host).booleanValue()) {
                items.add(entry);
            }
        }

        // pick the item with the lowest version code
        VersionedChangelogItem toShow = null;
        Iterator iterator = items.iterator();
        if (iterator.hasNext()) {
            toShow = (VersionedChangelogItem) iterator.next();
            int lowestVersion = toShow.versionCode;
            while (iterator.hasNext()) {
                VersionedChangelogItem candidate = (VersionedChangelogItem) iterator.next();
                if (lowestVersion > candidate.versionCode) {
                    toShow = candidate;
                    lowestVersion = candidate.versionCode;
                }
            }
        }

        if (toShow == null) {
            // When nothing qualifies, storing 475 makes later calls return early at the first
            // check.
            saveChangelogVersion(475);
        } else {
            // The chosen item itself becomes the tracker's listener, so its own isActive and
            // buildCard handle the card.
            host.subscriptionTracker.updateSubscription(BatchEvent.CHANGELOG, toShow);
        }
    }

    public static final class UpdateCompanion {

        public UpdateCompanion(DefaultConstructorMarker marker) {
        }
    }

    /**
     * An inner class, so each item reads host and calls saveChangelogVersion and
     * showChangelogIfNeeded of the enclosing checker.
     */
    public final class VersionedChangelogItem implements NotificationGroupListener {
        public final int versionCode;
        public final Function1<AppDependencies, Boolean> condition;
        public final Function2<VersionedChangelogItem, ActionCard.CardActionHandler, ActionCard> action;

        public VersionedChangelogItem(int version,
                Function1<? super AppDependencies, Boolean> condition,
                Function2<? super VersionedChangelogItem, ? super ActionCard.CardActionHandler, ActionCard> action) {
            this.versionCode = version;
            this.condition = (Function1<AppDependencies, Boolean>) condition;
            this.action = (Function2<VersionedChangelogItem, ActionCard.CardActionHandler, ActionCard>) action;
        }

        @Override
        public boolean isActive(BatchEvent type) {
            // Only the CHANGELOG event is accepted; any other throws IllegalArgumentException.
            if (!(type == BatchEvent.CHANGELOG)) {
                throw new IllegalArgumentException("Failed requirement.".toString());
            }
            // Once markShown stores this versionCode, the second test fails and the item reports
            // inactive.
            return condition.invoke(host).booleanValue()
                    && this.versionCode > host.preferences.getInt("dralalio.launcher.key.CHANGELOG_VERSION_CODE", 475);
        }

        /**
         * The order matters: saving first makes the resubscribe see this item as inactive and lets
         * showChangelogIfNeeded pick the next higher item. With redirect set, half of the calls
         * also register a one-shot listener that navigates on the next tick.
         */
        public final void markShown(boolean redirect) {
            saveChangelogVersion(versionCode);
            host.subscriptionTracker.updateSubscription(BatchEvent.CHANGELOG, this);
            showChangelogIfNeeded();
            if (redirect && Math.random() < 0.5) {
                LauncherUpdateChecker checker = LauncherUpdateChecker.this;
                // A new anonymous listener is made on each call, so the contains check below never
                // matches one added by an earlier call.
                TickListener dismissCallback = new TickListener() {
                    @Override
                    public void onTick(long ms) {
                        Navigator.navigate$default(checker.host.navigator, null, false, 3);
                        // Removing itself after navigating makes the redirect happen once.
                        checker.host.networkMonitor.callbacks.listeners.remove(this);
                    }

                    @Override
                    public void onStop() {
                    }
                };
                HomeActivityLifecycleCallbacks delegate = checker.host.networkMonitor.callbacks;
                if (!delegate.listeners.contains(dismissCallback)) {
                    delegate.listeners.add(dismissCallback);
                }
            }
        }

        @Override
        public ActionCard buildCard(BatchEvent prompt, ActionCard.CardActionHandler hooks) {
            if (!(prompt == BatchEvent.CHANGELOG)) {
                throw new IllegalArgumentException("Failed requirement.".toString());
            }
            // The card comes from the action given at construction, which receives this item and
            // the card hooks.
            return action.invoke(this, hooks);
        }
    }
}
