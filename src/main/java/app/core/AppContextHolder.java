package app.core;

import android.content.Context;

import com.google.android.gms.common.wrappers.PackageManagerWrapper;

/**
 * Play services package-manager wrapper that also exposes the context it was built on.
 */
public class AppContextHolder extends PackageManagerWrapper {
    public final Context context;

    public AppContextHolder(Context context) {
        super(context);
        this.context = context;
    }
}
