/*
 * Runs a settings screen that shows one SettingsPage at a time inside the dialog root view and
 * replaces it whenever animateRootIn is called. onCreate must run first: it installs the inflater
 * factory, applies the theme and window style, builds the root page from the view model's
 * ScreenScope and registers the activity as the view model's host. The other lifecycle and
 * back-press methods then require presenter to be set. The view model is resolved lazily from the
 * activity's own store and default factory through the two Producer classes, while
 * Companion.launch records a first-open flag, logs an event and starts the activity with launch
 * animation options.
 */
package dralalio.launcher.settings;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.ComponentActivity;
import androidx.lifecycle.ViewModelLazy;

import app.core.Analytics;
import app.core.AndroidUtils;
import app.core.Animations;
import app.core.AppDependencies;
import app.core.AppListRepository;
import app.core.ScrollbarHost;
import app.core.BaseLauncherActivity;
import app.core.DialogOrigin;
import app.core.ErrorReporter;
import app.core.FeatureManager;
import kotlin.Lazy;
import app.core.PrefsWriter;
import app.core.Producer;
import kotlin.jvm.internal.Reflection;
import app.core.ScreenKey;
import app.core.ScreenScope;
import app.core.ServiceRegistrar;
import app.core.SettingsPage;
import app.core.SettingsView;
import app.core.SettingsViewModel;
import app.core.ToastUtils;
import app.core.ViewFactory;
import app.core.ViewInflater;
import app.core.WindowStyler;

import dralalio.launcher.R;

import com.Rockmods.dialog.dlg;

import java.util.List;
import java.util.Objects;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Intrinsics;

/**
 * Hosts one current SettingsPage in presenter and swaps it on each root transition; the view
 * model comes from the activity's ViewModelStore, so it outlives configuration changes.
 */
public final class SettingsActivity extends BaseLauncherActivity implements SettingsView {
  public static final Companion Companion = new Companion(null);
  /**
   * Nothing is resolved at construction; the first getValue asks the two producers for the store
   * and factory, which only works once the activity is attached to its Application.
   */
  public final Lazy viewModel = new ViewModelLazy(Reflection.getOrCreateKotlinClass(SettingsViewModel.class), new ViewModelStoreProvider(this), new ViewModelFactoryProvider(this));
  /**
   * Current page; null until onCreate, and every method that reads it requires it to be set.
   */
  public SettingsPage presenter;
  public ViewGroup dialogRootView;

  public SettingsActivity() {
  }

  @Override
  public SettingsViewModel getViewModel() {
    return (SettingsViewModel)this.viewModel.getValue();
  }

  @Override
  public void animateRootIn(SettingsPage.Params params) {
    // The outgoing page is released before the new one is built, so the two never hold resources
    // together; a null presenter here throws NullPointerException.
    SettingsPage old = this.presenter;
    Objects.requireNonNull(old);
    old.release();
    SettingsPage screen = params.factory.create(this, params);
    this.presenter = screen;
    Objects.requireNonNull(screen);
    ViewGroup view = screen.rootView;
    // Start slightly shrunk and transparent, then grow into place after the outgoing screen is gone
    view.setAlpha(0.0F);
    view.setScaleX(0.9345794F);
    view.setScaleY(0.9345794F);
    // With a 175 ms delay and a 175 ms duration, the new page finishes growing 350 ms after this
    // call; withLayer renders it in a hardware layer while the animation runs.
    view.animate().alpha(1.0F).scaleX(1.0F).scaleY(1.0F).setStartDelay(175L).setDuration(175L).setInterpolator(Animations.interpolator).withLayer();
  }

  @Override
  public void finish() {
    super.finish();
    // Called after super.finish so that closing uses these two animations instead of the default
    // transition.
    this.overridePendingTransition(R.anim.slide_in_top, R.anim.slide_out_bottom);
  }

  @Override
  public ViewGroup getRootView() {
    ViewGroup rootView = this.dialogRootView;
    // Throws NullPointerException when called before onCreate has found the view, or if the layout
    // has no view with that id.
    Objects.requireNonNull(rootView);
    return rootView;
  }

  @Override
  public BaseLauncherActivity getActivity() {
    return this;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    dlg.Show(this);
    LayoutInflater inflater = LayoutInflater.from(this);
    // LayoutInflater accepts a factory only once and throws if one is already set, so ViewFactory
    // is installed only when none exists, and before super.onCreate so it sees every inflated
    // view.
    if (inflater.getFactory() == null) {
      inflater.setFactory2(new ViewFactory(this));
    } else if (!(inflater.getFactory2() instanceof ViewFactory)) {
      List<AppListRepository.AppListSnapshot> snapshots = AppListRepository.snapshots;
    }

    super.onCreate(savedInstanceState);
    ServiceRegistrar registrar = this.appComponent;
    Objects.requireNonNull(registrar);
    // The theme must be applied before setContentView, or the layout would inflate with the
    // previous theme.
    this.setTheme(registrar.wallpaperTheme.useBlackAsDarkTheme ? R.style.SettingsTheme_Black : R.style.SettingsTheme);
    this.setContentView(R.layout.settings_activity);
    this.dialogRootView = (ViewGroup)this.findViewById(R.id.dialog_root_view);
    View decorView = this.getWindow().getDecorView();
    // Layout stable | layout fullscreen
    decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    ViewGroup rootView = this.dialogRootView;
    Objects.requireNonNull(rootView);
    AppDependencies deps = this.appComponent;
    Objects.requireNonNull(deps);
    WindowStyler.applyStyle(rootView, deps.preferences);
    ScreenScope scope = this.getViewModel().scope;
    // The root key comes from the scope held by the view model, which outlives configuration
    // changes.
    ScreenKey rootKey = scope.get(new ScreenKey.Named(this, "root"));
    this.presenter = scope.create(this, new SettingsPage.Params(scope, rootKey, null, 4));
    Objects.requireNonNull(rootKey);
    // Registering as host last means the view model only sees an activity whose presenter and root
    // view are ready.
    this.getViewModel().host = this;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    SettingsPage screen = this.presenter;
    Objects.requireNonNull(screen);
    screen.release();
    SettingsViewModel model = this.getViewModel();
    // The view model can outlive this activity, and a newer instance may already have made itself
    // the host, so the reference is cleared only when it still points here.
    if (Intrinsics.areEqual(model.host, this)) {
      model.host = null;
    }

  }

  @Override
  public void onStart() {
    super.onStart();
    ServiceRegistrar registrar = this.appComponent;
    Objects.requireNonNull(registrar);
    FeatureManager.update$default(registrar.billingInfo, false, 1);
    SettingsPage screen = this.presenter;
    Objects.requireNonNull(screen);
    // Each return to the foreground refreshes the current page after updating billing info.
    screen.refresh();
  }

  @Override
  public DialogOrigin dialogOwner() {
    return DialogOrigin.SETTINGS;
  }

  @Override
  public boolean handlesBackPress() {
    SettingsPage screen = this.presenter;
    Objects.requireNonNull(screen);
    // A page with a pending back target handles the press by asking the view model to dismiss it;
    // returning true stops any further back handling.
    SettingsPage.Params pendingBack = screen.params.pendingBack;
    boolean handled;
    if (pendingBack == null) {
      handled = false;
    } else {
      screen.scope.getViewModel().dismiss(pendingBack);
      handled = true;
    }

    if (handled) {
      return true;
    } else {
      ScrollbarHost services = this.appComponent;
      Objects.requireNonNull(services);
      // Only when nothing was dismissed is the database helper closed, and returning false lets
      // the default back behaviour run.
      services.databaseHelper.close();
      return false;
    }
  }

  public static final class Companion {
    public Companion(DefaultConstructorMarker marker) {
    }

    public final void launch(AppDependencies deps, View view) {
      // The flag only ever changes from false to true, so repeated launches skip the write.
      if (!deps.preferences.getBoolean("dralalio.launcher.key.SETTINGS_OPENED", false)) {
        PrefsWriter.putBoolean(deps.preferences, "dralalio.launcher.key.SETTINGS_OPENED", true);
      }

      Analytics.logEvent$default(deps.analytics, "hsi_open_settings", null, 2);
      Context context = deps.context;
      Intent intent = new Intent(context, SettingsActivity.class);
      AndroidUtils.applyTaskFlags$default(intent, false, 1);
      // Launching without a view leaves the source bounds null.
      intent.setSourceBounds(view == null ? null : ViewInflater.boundsOf(view));
      Animations animations = Animations.INSTANCE;
      Bundle bundle = animations.makeOptions(view);
      // When the view yields no options, default options built from the context are used instead.
      if (bundle == null) {
        bundle = animations.makeDefaultOptions(context);
      }

      // Both kinds of failure are reported to the user and swallowed, so launch never throws from
      // startActivity.
      try {
        context.startActivity(intent, bundle);
      } catch (ActivityNotFoundException e) {
        ToastUtils.showToast(context, R.string.error_app_not_available, context, 0);
      } catch (Exception e) {
        ErrorReporter.show(context, R.string.error_unknown, context, 0, e, null);
      }

    }
  }

  /**
   * Supplies the activity's ViewModelStore on demand, so the store is read only when the view
   * model is first requested.
   */
  public static final class ViewModelStoreProvider extends Lambda implements Producer {
    public final ComponentActivity activity;

    public ViewModelStoreProvider(ComponentActivity activity) {
      super(0);
      this.activity = activity;
    }

    @Override
    public Object get() {
      return this.activity.getViewModelStore();
    }
  }

  /**
   * Supplies the activity's default ViewModel factory on demand, at the first request for the view
   * model.
   */
  public static final class ViewModelFactoryProvider extends Lambda implements Producer {
    public final ComponentActivity activity;

    public ViewModelFactoryProvider(ComponentActivity activity) {
      super(0);
      this.activity = activity;
    }

    @Override
    public Object get() {
      ComponentActivity activity = this.activity;
      // Before attachment getApplication is null, so asking for a view model fails here with this
      // message rather than building one in an unusable state.
      if (activity.getApplication() == null) {
        throw new IllegalStateException("Your activity is not yet attached to the Application instance. You can't request ViewModel before onCreate call.");
      } else {
        // The activity builds this factory once (a saved-state factory given the intent extras)
        // and keeps it in its private mDefaultFactory.
        return activity.getDefaultViewModelProviderFactory();
      }
    }
  }
}
