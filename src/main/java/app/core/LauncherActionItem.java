/*
 * Builds a launcher entry for one of the built-in actions, selected by an integer type: 1 to 6, 20
 * or 21. The constructor derives the title string and icon resource from the type through titleFor
 * and iconFor. performAction dispatches on the same type to open search, the calendar dialog, a
 * voice or text assistant, the popup view, NavigationHelper, settings or the upgrade prompt. Any
 * other type throws SwitchCaseException inside the constructor, so no item is ever created with an
 * unsupported type.
 */
package app.core;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import dralalio.launcher.R;
import dralalio.launcher.settings.SettingsActivity;
import dralalio.launcher.util.SwitchCaseException;

import java.util.Objects;
import kotlin.jvm.internal.DefaultConstructorMarker;

public final class LauncherActionItem extends LauncherItem {

  public static final Companion Companion = new Companion(null);
  /**
   * Fixed at construction and read by performAction to pick the action.
   */
  public final int type;

  public LauncherActionItem(AppDependencies dependencies, int type) {
    // Title and icon are computed before super runs, so these helpers are static and read only
    // their arguments. The boolean before 146 is true only for type 5.
    super(
        dependencies,
        0,
        titleFor(dependencies.context, type),
        iconFor(type),
        null,
        ActionClickHandler.instance,
        type,
        false,
        type == 5,
        146);
    this.type = type;
  }

  private static String titleFor(Context context, int type) {
    Objects.requireNonNull(Companion);
    int titleRes;
    // Types 20 and 21 are tested before the switch; for example, type 21 falls to the else branch
    // and resolves the settings title.
    if (type == 20) {
      titleRes = R.string.purchase_pro_title;
    } else if (type != 21) {
      switch (type) {
        case 1:
          titleRes = R.string.pref_category_search;
          break;
        case 2:
          titleRes = R.string.calendar_dialog_title;
          break;
        case 3:
          titleRes = R.string.voice_assistant;
          break;
        case 4:
          titleRes = R.string.pref_google_button;
          break;
        case 5:
          titleRes = R.string.launcher_item_button_popup;
          break;
        case 6:
          titleRes = R.string.google_news_feed;
          break;
        default:
          // Unknown types such as 0 or 7 throw here, which aborts construction of the item.
          throw new SwitchCaseException(Integer.valueOf(type));
      }
    } else {
      titleRes = R.string.pref_title;
    }
    // Resolves the id through the dependencies' context once, so the title is a fixed String from
    // then on.
    return context.getResources().getString(titleRes);
  }

  private static int iconFor(int type) {
    Objects.requireNonNull(Companion);
    int iconRes;
    if (type != 20) {
      if (type == 21) {
        // Type 21 returns directly instead of assigning iconRes, unlike the other branches.
        return R.drawable.ic_settings_24dp;
      }
      switch (type) {
        case 1:
          iconRes = R.drawable.ic_search_24dp;
          break;
        case 2:
          iconRes = R.drawable.ic_calendar_24dp;
          break;
        case 3:
          iconRes = R.drawable.ic_microphone;
          break;
        case 4:
        // Types 4 and 6 share one icon but keep different titles and actions.
        case 6:
          iconRes = R.drawable.ic_google;
          break;
        case 5:
          iconRes = R.drawable.ic_pop_up;
          break;
        default:
          throw new SwitchCaseException(Integer.valueOf(type));
      }
    } else {
      iconRes = R.drawable.ic_niagara_outlined_with_spark;
    }
    return iconRes;
  }

  /**
   * Each branch either acts through a component of the host or starts an activity. Failures to
   * start an activity are shown to the user as a toast or error report and are not rethrown.
   */
  @Override
  public void performAction(ScrollbarHost host, View view, ItemModel model, Bundle bundle) {
    int type = this.type;
    if (type != 20) {
      if (type != 21) {
        Boolean result = null;
        switch (type) {
          case 1:
            host.searchController.openSearch();
            return;
          case 2:
            host.settingsRepository.showCalendarDialog();
            return;
          case 3:
            // Types 3 and 4 follow the same launch sequence: add task flags, pass the view's
            // bounds as source bounds, then start the activity with the animation options for the
            // view.
            Intent intent = new Intent("android.intent.action.VOICE_COMMAND");
            Context context = this.context;
            GeocoderUtilsKt.addTaskFlagsOptional(intent, false, 1);
            intent.setSourceBounds(view == null ? null : ViewInflater.getBounds(view));
            Animations animations = Animations.INSTANCE;
            Bundle launchOptions = animations.getOptions(view);
            // When the view yields no options, fallback options built from the context are used
            // instead.
            if (launchOptions == null) {
              launchOptions = animations.getFallbackOptions(context);
            }
            try {
              context.startActivity(intent, launchOptions);
              return;
            } catch (ActivityNotFoundException e) {
              ToastUtils.showToast(context, R.string.error_app_not_available, context, 0);
              return;
            } catch (Exception e) {
              ErrorReporter.report(context, R.string.error_unknown, context, 0, e, null);
              return;
            }
          case 4:
            Context assistContext = this.context;
            // The intent names the Google search app's package explicitly, so it resolves only
            // when that package handles TEXT_ASSIST; otherwise the not-available toast below is
            // shown.
            Intent assistIntent = new Intent("com.google.android.googlequicksearchbox.TEXT_ASSIST").setPackage("com.google.android.googlequicksearchbox");
            GeocoderUtilsKt.addTaskFlagsOptional(assistIntent, false, 1);
            assistIntent.setSourceBounds(view == null ? null : ViewInflater.getBounds(view));
            Animations assistAnimations = Animations.INSTANCE;
            Bundle assistOptions = assistAnimations.getOptions(view);
            if (assistOptions == null) {
              assistOptions = assistAnimations.getFallbackOptions(assistContext);
            }
            try {
              assistContext.startActivity(assistIntent, assistOptions);

              return;
            } catch (ActivityNotFoundException e) {
              ToastUtils.showToast(assistContext, R.string.error_app_not_available, assistContext, 0);
              return;
            } catch (Exception e) {
              ErrorReporter.report(assistContext, R.string.error_unknown, assistContext, 0, e, null);
              return;
            }
          case 5:
            // result stays null only when there is no view, and that is the only path to the error
            // toast; a false return from applyToView shows nothing.
            if (view != null) {
              result = Boolean.valueOf(host.wallpaperManager.applyToView(this, model, view));
            }
            if (result == null) {
              ToastUtils.showToast(this.context, R.string.error_unknown, this.context, 0);
              return;
            }
            return;
          case 6:
            NavigationHelper.open(this.context, view);
            return;
          default:
            throw new SwitchCaseException(Integer.valueOf(this.type));
        }
      } else {
        SettingsActivity.Companion.launch(host, view);
      }
    } else {
      // Type 20 passes the view and CoroutineScopeProvider.UNKNOWN to the host's features to show
      // the upgrade prompt.
      host.features.showUpgrade(view, CoroutineScopeProvider.UNKNOWN);
    }
  }

  /**
   * Holds no state; its static instance exists so the helpers can run their non-null check on it.
   */
  public static final class Companion {
    public Companion(DefaultConstructorMarker marker) {
    }
  }
}
