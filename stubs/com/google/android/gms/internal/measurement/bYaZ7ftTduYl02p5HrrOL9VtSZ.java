package com.google.android.gms.internal.measurement;

import android.net.Uri;

/**
 * Stand-in for Play services measurement's internal phenotype flag (kept under the obfuscated
 * name the app uses), created by app.core.FlagFactory and read by FileLockStateCheckFlag and
 * SyntheticDataMitigationFlag: a named flag under a phenotype URI with a default value.
 * vHQAmQq3ZlTLCjBtC75PTtmAlvF68 gives the current value; with no Play services on the machine
 * there is no override to read, so that is always the default.
 */
public final class bYaZ7ftTduYl02p5HrrOL9VtSZ<T> {
    public final Uri uri;
    public final String name;
    public final T defaultValue;

    public bYaZ7ftTduYl02p5HrrOL9VtSZ(Uri uri, String name, T defaultValue) {
        this.uri = uri;
        this.name = name;
        this.defaultValue = defaultValue;
    }

    public T vHQAmQq3ZlTLCjBtC75PTtmAlvF68() {
        return defaultValue;
    }
}
