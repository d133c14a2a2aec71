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

/**
 * Launcher item for a built-in action chosen by type code; only codes 1 to 6, 20 and 21 are
 * accepted.
 */
public final class LauncherActionItem extends LauncherItem {

  public static final Companion Companion = new Companion(null);
  public final int type;

  public LauncherActionItem(AppDependencies dependencies, int i) {
    // titleFor and iconFor run before super, so an unknown type code throws SwitchCaseException
    // during construction.
    super(
        dependencies,
        0,
        titleFor(dependencies.context, i),
        iconFor(i),
        null,
        ActionClickHandler.instance,
        i,
        false,
        i == 5,
        146);
    this.type = i;
  }

  private static String titleFor(Context context, int i) {
    Objects.requireNonNull(Companion);
    int i2;
    // Codes 20 and 21 sit outside the switch; keep this mapping aligned with iconFor and
    // performAction.
    if (i == 20) {
      i2 = R.string.purchase_pro_title;
    } else if (i != 21) {
      switch (i) {
        case 1:
          i2 = R.string.pref_category_search;
          break;
        case 2:
          i2 = R.string.calendar_dialog_title;
          break;
        case 3:
          i2 = R.string.voice_assistant;
          break;
        case 4:
          i2 = R.string.pref_google_button;
          break;
        case 5:
          i2 = R.string.launcher_item_button_popup;
          break;
        case 6:
          i2 = R.string.google_news_feed;
          break;
        default:
          throw new SwitchCaseException(Integer.valueOf(i));
      }
    } else {
      i2 = R.string.pref_title;
    }
    return context.getResources().getString(i2);
  }

  private static int iconFor(int i) {
    Objects.requireNonNull(Companion);
    int i2;
    if (i != 20) {
      if (i == 21) {
        return R.drawable.ic_settings_24dp;
      }
      switch (i) {
        case 1:
          i2 = R.drawable.ic_search_24dp;
          break;
        case 2:
          i2 = R.drawable.ic_calendar_24dp;
          break;
        case 3:
          i2 = R.drawable.ic_microphone;
          break;
        // Codes 4 and 6 share one icon but get different titles.
        case 4:
        case 6:
          i2 = R.drawable.ic_google;
          break;
        case 5:
          i2 = R.drawable.ic_pop_up;
          break;
        default:
          throw new SwitchCaseException(Integer.valueOf(i));
      }
    } else {
      i2 = R.drawable.ic_niagara_outlined_with_spark;
    }
    return i2;
  }

  @Override
  public void performAction(ScrollbarHost iiVar, View view, ItemModel model, Bundle bundle) {
    int i = this.type;
    // Code 20 shows the bottom sheet, 21 opens settings, and codes 1 to 6 are handled in the
    // switch.
    if (i != 20) {
      if (i != 21) {
        Boolean result = null;
        switch (i) {
          case 1:
            iiVar.searchController.openSearch();
            return;
          case 2:
            iiVar.settingsRepository.showCalendarDialog();
            return;
          case 3:
            Intent intent = new Intent("android.intent.action.VOICE_COMMAND");
            Context context = this.context;
            GeocoderUtilsKt.addTaskFlagsOptional(intent, false, 1);
            // With no view, null source bounds are set.
            intent.setSourceBounds(view == null ? null : ViewInflater.getBounds(view));
            Animations animations = Animations.INSTANCE;
            Bundle bundle2 = animations.getOptions(view);
            // A view with no animation options, or no view at all, falls back to options built
            // from the context.
            if (bundle2 == null) {
              bundle2 = animations.getFallbackOptions(context);
            }
            try {
              context.startActivity(intent, bundle2);
              return;
            } catch (ActivityNotFoundException e) {
              ToastUtils.showToast(context, R.string.error_app_not_available, context, 0);
              return;
            } catch (Exception e) {
              ErrorReporter.report(context, R.string.error_unknown, context, 0, e, null);
              return;
            }
          case 4:
            Context context2 = this.context;
            // Targeting one package explicitly means ActivityNotFoundException when that app is
            // missing or lacks this action.
            Intent intent2 = new Intent("com.google.android.googlequicksearchbox.TEXT_ASSIST").setPackage("com.google.android.googlequicksearchbox");
            GeocoderUtilsKt.addTaskFlagsOptional(intent2, false, 1);
            intent2.setSourceBounds(view == null ? null : ViewInflater.getBounds(view));
            Animations animations2 = Animations.INSTANCE;
            Bundle bundle3 = animations2.getOptions(view);
            if (bundle3 == null) {
              bundle3 = animations2.getFallbackOptions(context2);
            }
            try {
              context2.startActivity(intent2, bundle3);

              return;
            } catch (ActivityNotFoundException e2) {
              ToastUtils.showToast(context2, R.string.error_app_not_available, context2, 0);
              return;
            } catch (Exception e2) {
              ErrorReporter.report(context2, R.string.error_unknown, context2, 0, e2, null);
              return;
            }
          case 5:
            if (view != null) {
              result = Boolean.valueOf(iiVar.wallpaperManager.applyToView(this, model, view));
            }
            // result stays null only when there is no view; a false return from applyToView shows
            // no toast.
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
        SettingsActivity.Companion.launch(iiVar, view);
      }
    } else {
      iiVar.features.showUpgrade(view, CoroutineScopeProvider.UNKNOWN);
    }
  }

  public static final class Companion {
    public Companion(DefaultConstructorMarker marker) {
    }
  }
}
