package app.core;

import android.net.Uri;

/**
 * Creates the measurement flags read through one phenotype URI.
 */
public final class FlagFactory {
    public final Uri uri;

    public FlagFactory(Uri uri) {
        this.uri = uri;
    }

    public com.google.android.gms.internal.measurement.PhenotypeFlag<Boolean> createFlag(String name, boolean defaultValue) {
        return new com.google.android.gms.internal.measurement.PhenotypeFlag<>(uri, name, defaultValue);
    }
}
