package app.core;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The settings window's view factory. Set on the window's inflater in place of AppCompat's own,
 * it lets the activity's AppCompat delegate make the views, so plain widgets in the layouts still
 * become their AppCompat versions with the theme's tints.
 */
public final class ViewFactory implements LayoutInflater.Factory2 {
    public final AppCompatActivity activity;

    public ViewFactory(AppCompatActivity activity) {
        this.activity = activity;
    }

    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        return this.activity.getDelegate().createView(parent, name, context, attrs);
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return this.onCreateView(null, name, context, attrs);
    }
}
