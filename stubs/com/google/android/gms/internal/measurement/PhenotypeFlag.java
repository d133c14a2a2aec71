package com.google.android.gms.internal.measurement;

import android.net.Uri;

/**
 * Stand-in for Play services measurement's internal phenotype flag, created by
 * app.core.FlagFactory and read by FileLockStateCheckFlag and SyntheticDataMitigationFlag: a named
 * flag under a phenotype URI with a default value. get gives the current value; with no Play
 * services on the machine there is no override to read, so that is always the default.
 */
public final class PhenotypeFlag<T> {
    public final Uri uri;
    public final String name;
    public final T defaultValue;

    public PhenotypeFlag(Uri uri, String name, T defaultValue) {
        this.uri = uri;
        this.name = name;
        this.defaultValue = defaultValue;
    }

    public T get() {
        return defaultValue;
    }
}
