package app.core;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import dralalio.launcher.R;

/**
 * One settings screen on display: the preference list of the node params names, in a view added
 * to the host's root view at once. params also say which page a back press returns to.
 */
public class SettingsPage {
    public final SettingsView host;
    public final Params params;
    public final ScreenScope scope;
    // The app's services, which the page's rows and views read
    public final ScrollbarHost screenHost;
    public final boolean largeTitle;
    public final ViewGroup rootView;
    public final TextView titleView;
    public final View backButton;
    public final RecyclerView list;
    public final PreferenceListAdapter adapter;
    public PreferenceScreenModel model;
    public boolean released;

    /**
     * Bit 4 of mask leaves layoutRes at the default page layout. largeTitle shows the title in the
     * size of a window's first screen.
     */
    public SettingsPage(SettingsView host, Params params, int layoutRes, boolean largeTitle, int mask) {
        if ((mask & 4) != 0) {
            layoutRes = R.layout.settings_page;
        }
        this.host = host;
        this.params = params;
        this.scope = params.scope;
        this.screenHost = params.scope.services;
        this.largeTitle = largeTitle;
        ViewGroup parent = host.getRootView();
        Context context = parent.getContext();
        this.rootView = (ViewGroup) LayoutInflater.from(context).inflate(layoutRes, parent, false);
        this.titleView = (TextView) this.rootView.findViewById(R.id.settings_title);
        this.backButton = this.rootView.findViewById(R.id.settings_back);
        this.list = (RecyclerView) this.rootView.findViewById(R.id.settings_list);
        if (largeTitle) {
            this.titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28.0F);
        }
        // The first page has nowhere to go back to.
        this.backButton.setVisibility(params.pendingBack == null ? View.GONE : View.VISIBLE);
        this.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingsPage.this.back();
            }
        });
        this.list.setLayoutManager(new LinearLayoutManager(context));
        this.adapter = new PreferenceListAdapter(this);
        this.list.setAdapter(this.adapter);
        parent.addView(this.rootView);
        this.refresh();
    }

    /**
     * A page in the layout layoutRes, which holds the views of the default page layout.
     */
    public SettingsPage(SettingsView host, Params params, int layoutRes, boolean largeTitle) {
        this(host, params, layoutRes, largeTitle, 0);
    }

    /**
     * Builds the node's screen again and lists it, so changed texts (such as the pro status)
     * show. Does nothing once released.
     */
    public void refresh() {
        if (this.released) {
            return;
        }
        PreferenceScreenModel model = this.params.factory.buildPreferenceScreen(new PreferenceScreenModel.Builder(this, null));
        this.model = model;
        this.titleView.setText(model.title);
        this.adapter.setRows(model.rows());
    }

    /**
     * Opens the node named key on top of this page.
     */
    public void open(String key) {
        if (!this.released) {
            this.scope.getViewModel().open(this.params, key);
        }
    }

    /**
     * Goes back to the page below; false on the first page.
     */
    public boolean back() {
        Params pendingBack = this.params.pendingBack;
        if (pendingBack == null || this.released) {
            return false;
        }
        this.scope.getViewModel().dismiss(pendingBack);
        return true;
    }

    /**
     * Lets the page go: its view fades out and is then taken out of the root view (at once when
     * it is not on screen).
     */
    public void release() {
        if (this.released) {
            return;
        }
        this.released = true;
        this.onDestroy();
        final ViewGroup view = this.rootView;
        final ViewGroup parent = (ViewGroup) view.getParent();
        if (parent == null) {
            return;
        }
        if (view.isAttachedToWindow() && view.getVisibility() == View.VISIBLE) {
            view.animate().cancel();
            view.animate().alpha(0.0F).setStartDelay(0L).setDuration(175L).setInterpolator(Animations.interpolator).withEndAction(new Runnable() {
                @Override
                public void run() {
                    parent.removeView(view);
                }
            });
        } else {
            parent.removeView(view);
        }
    }

    /**
     * Called once when the page is let go; pages with listeners of their own remove them here.
     */
    public void onDestroy() {
    }

    /**
     * Which node a page shows (factory), in which scope, and the page a back press returns to
     * (pendingBack; null on the first page).
     */
    public static final class Params {
        public final ScreenScope scope;
        public final ScreenKey factory;
        public final Params pendingBack;

        public Params(ScreenScope scope, ScreenKey factory, Params pendingBack) {
            this.scope = scope;
            this.factory = factory;
            this.pendingBack = pendingBack;
        }

        /**
         * Bit 4 of mask leaves pendingBack at null.
         */
        public Params(ScreenScope scope, ScreenKey factory, Object pendingBack, int mask) {
            this(scope, factory, (mask & 4) != 0 ? null : (Params) pendingBack);
        }
    }
}
