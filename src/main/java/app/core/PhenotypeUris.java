package app.core;

import android.net.Uri;

public final class PhenotypeUris {
    private PhenotypeUris() {
    }

    /** The Play services phenotype content URI that holds the flags of packageName. */
    public static Uri forPackage(String packageName) {
        return Uri.parse("content://com.google.android.gms.phenotype/" + Uri.encode(packageName));
    }
}
