/*
 * Builds the General settings screen. A child builder with the parent's owner and this section's
 * key gets a title, summary, icon and preference items in the order they are added. It is then
 * built, added to the parent and returned. Plain switches come from PreferenceItem.toggle over
 * this.prefs. The other items are PreferenceItem subclasses with toggle or isChecked replaced,
 * plus click listeners that pass the action to services: the gesture handler, notification dots,
 * navigator, analytics opt-in, activity tracker, survey manager and profile store.
 */
package app.core;

import android.app.Activity;

import java.util.Locale;

import dralalio.launcher.R;

/**
 * Settings > General: how the home screen reacts and what the app may record.
 */
public final class GeneralSection extends SettingsNode {

    public GeneralSection(ScrollbarHost services) {
        // The key is stored as this.key, and buildPreferenceScreen names its builder with it.
        super(services, "KEY_SCREEN_GENERAL");
    }

    @Override
    public PreferenceScreenModel buildPreferenceScreen(PreferenceScreenModel.Builder parent) {
        PreferenceScreenModel.Builder builder = new PreferenceScreenModel.Builder(parent.owner, this.key);
        builder.title = this.context.getText(R.string.pref_general);
        builder.summary = this.context.getText(R.string.pref_general_summary);
        builder.iconRes = R.drawable.ic_settings_24dp;
        builder.addPreference(PreferenceItem.toggle(this.prefs, "dralalio.launcher.key.GOOGLE_BUTTON", false, R.string.pref_google_button, 0));
        builder.addPreference(new HomeSearchPreference(SearchServicesKt.getSearchIntegration(this.services)));
        builder.addPreference(PreferenceItem.toggle(this.prefs, "dralalio.launcher.key.PRESS_HOME_TO_SEARCH", false, R.string.pref_press_home_to_search, R.string.pref_press_home_to_search_summary));
        // Locking: a double tap on home locks through the lock service, or with root instead; the
        // lock service is not needed while root locks.
        builder.addPreference(PreferenceItem.toggle(this.prefs, core.GestureHandler.KEY_DOUBLE_TAP_TO_LOCK, false, R.string.pref_double_tap_to_lock, 0));
        // After the base toggle flips the switch, notifyDependents runs, so items whose dependency
        // is this key, such as lockService below, can update.
        DependentPreference lockWithRoot = new DependentPreference(core.GestureHandler.KEY_LOCK_WITH_ROOT) {
            @Override
            public void toggle() {
                super.toggle();
                notifyDependents();
            }
        };
        lockWithRoot.switchPrefs = this.prefs;
        lockWithRoot.switchKey = core.GestureHandler.KEY_LOCK_WITH_ROOT;
        lockWithRoot.titleRes = R.string.pref_lock_with_root;
        lockWithRoot.summaryRes = R.string.pref_lock_with_root_summary;
        builder.addPreference(lockWithRoot);
        PreferenceItem lockService = new PreferenceItem("KEY_LOCK_SCREEN_SERVICE");
        lockService.titleRes = R.string.lock_screen_service_title;
        lockService.summaryRes = R.string.lock_screen_service_description;
        // lockService depends on the root-lock switch by that switch's key.
        lockService.dependency = core.GestureHandler.KEY_LOCK_WITH_ROOT;
        // The click opens the system accessibility settings through the gesture handler.
        lockService.clickListener = (item, holder) -> {
            this.services.getGestureHandler().openAccessibilitySettings();
            return false;
        };
        builder.addPreference(lockService);
        // Notifications: dots on the icons (turning them on asks for notification access when
        // missing) and batching.
        PreferenceItem dots = new PreferenceItem("dralalio.launcher.key.NOTIFICATION_DOTS") {
            @Override
            public void toggle() {
                // The current state picks the branch. Checked turns dots off through
                // setDotsEnabled, and unchecked calls enable(). super.toggle() is not called, so
                // this item never writes the switch itself.
                if (isChecked()) {
                    GeneralSection.this.services.notificationDots.setDotsEnabled(GeneralSection.this.services, false);
                } else {
                    GeneralSection.this.services.notificationDots.enable();
                }
            }
        };
        dots.switchPrefs = this.prefs;
        dots.switchKey = "dralalio.launcher.key.NOTIFICATION_DOTS";
        dots.titleRes = R.string.pref_notification_dots;
        builder.addPreference(dots);
        PreferenceItem batched = new PreferenceItem("KEY_BATCHED_APPS");
        batched.titleRes = R.string.pref_batched_apps;
        batched.clickListener = (item, holder) -> {
            // The batch group page is opened by its type, widened to the long id that navigate
            // expects.
            this.services.navigator.navigate((long) NotificationBatcher.BATCH_GROUP_TYPE, true);
            return false;
        };
        builder.addPreference(batched);
        builder.addPreference(PreferenceItem.toggle(this.prefs, "dralalio.launcher.key.BATCH_SILENT_NOTIFICATIONS", false, R.string.pref_batch_silent_notifications, R.string.pref_batch_silent_notifications_summary));
        builder.addPreference(PreferenceItem.toggle(this.prefs, "dralalio.launcher.key.EXCLUDE_CONVERSATIONS_FROM_BATCH", false, R.string.pref_exclude_conversations_from_batch, 0));
        // What the app may record and share.
        builder.addPreference(PreferenceItem.toggle(this.prefs, "dralalio.launcher.key.ANALYTICS", false, R.string.pref_analytics, R.string.pref_analytics_summary));
        // The research opt-in asks before it turns on (AnalyticsOptIn), so a click does not flip
        // the switch itself.
        PreferenceItem research = new PreferenceItem("dralalio.launcher.key.ADVANCED_USAGE_ANALYTICS_ENABLED") {
            // An empty toggle, so a click leaves the stored switch alone and only the click
            // listener acts.
            @Override
            public void toggle() {
            }
        };
        research.switchPrefs = this.prefs;
        research.switchKey = "dralalio.launcher.key.ADVANCED_USAGE_ANALYTICS_ENABLED";
        research.titleRes = R.string.wellbeing_research_opt_in;
        research.clickListener = (item, holder) -> {
            // !item.isChecked() is the state asked for: a checked switch asks to turn off, an
            // unchecked one to turn on. AnalyticsOptIn receives that request along with the
            // clicked view.
            new ToggleClickHandler(new AnalyticsOptIn(this.services), !item.isChecked()).invoke(holder.view, !item.isChecked());
            return true;
        };
        builder.addPreference(research);
        // Activity analytics turn on once the activity permission is given (ActivityTracker).
        PreferenceItem activity = new PreferenceItem("dralalio.launcher.key.ACTIVITY_ANALYTICS_ENABLED") {
            // As with research, toggle does nothing; only the tracker's request can change this
            // switch.
            @Override
            public void toggle() {
            }
        };
        activity.switchPrefs = this.prefs;
        activity.switchKey = "dralalio.launcher.key.ACTIVITY_ANALYTICS_ENABLED";
        activity.titleRes = R.string.pref_activity_analytics;
        activity.summaryRes = R.string.pref_activity_analytics_summary;
        activity.clickListener = (item, holder) -> {
            ((ActivityTracker) org.koin.java.KoinJavaComponent.get(ActivityTracker.class)).requestActivityAnalytics(!item.isChecked());
            return true;
        };
        builder.addPreference(activity);
        builder.addPreference(PreferenceItem.toggle(this.prefs, "dralalio.launcher.key.SLEEP_SURVEY_ENABLED", false, R.string.pref_sleep_survey, 0));
        PreferenceItem takeout = new PreferenceItem("KEY_REQUEST_DATA");
        takeout.titleRes = R.string.analytics_request_data;
        takeout.clickListener = (item, holder) -> {
            // The takeout dialog is shown through the usage survey manager.
            AnalyticsRequestCoroutineKt.showTakeoutDialog(this.services.usageSurveyManager);
            return false;
        };
        builder.addPreference(takeout);
        // The app's language: the system's, or English (US) whatever the system uses; the window
        // opens again in it, and home follows.
        PreferenceItem english = new PreferenceItem("dralalio.launcher.key.FORCED_LOCALE") {
            @Override
            public boolean isChecked() {
                // Checked means some locale tag is stored; with none stored, the system language
                // applies.
                return GeneralSection.this.prefs.getString("dralalio.launcher.key.FORCED_LOCALE", null) != null;
            }

            @Override
            public void toggle() {
                // A checked item clears the tag, and an unchecked one stores Locale.US's tag,
                // "en-US".
                GeneralSection.this.prefs.edit().putString("dralalio.launcher.key.FORCED_LOCALE", isChecked() ? null : Locale.US.toLanguageTag()).apply();
            }
        };
        // switchPrefs is left unset here; the overridden isChecked and toggle read and write
        // this.prefs themselves.
        english.switchKey = "dralalio.launcher.key.FORCED_LOCALE";
        english.titleRes = R.string.pref_forced_locale_english;
        english.clickListener = (item, holder) -> {
            // The home rebuild is launched on services before the current activity is recreated.
            CoroutineLauncher.launch(this.services, null, null, new RecreateHomeCoroutine(this.services.wallpaperTheme), 3, null);
            ((Activity) holder.view.getContext()).recreate();
            return false;
        };
        builder.addPreference(english);
        PreferenceItem profiles = new PreferenceItem("KEY_PROFILES");
        profiles.titleRes = R.string.pref_profiles;
        profiles.clickListener = (item, holder) -> {
            // Builds the profile dialog's parameters from services and the profiles the store
            // holds at click time.
            new ProfileDialog.ProfileDialogParams(this.services, true, this.services.profileStore.items());
            return false;
        };
        builder.addPreference(profiles);
        PreferenceScreenModel screen = builder.build();
        // The built screen goes to the parent and is also returned to the caller.
        parent.addScreen(screen);
        return screen;
    }
}
