package com.google.android.gms.common.api.internal;

import com.google.android.gms.common.Feature;

/**
 * Stand-in for a play-services-base internal class (kept under the obfuscated name the app uses),
 * the base of app.core.BoundRequest: a listener registration request holding the listener handle,
 * the required features, whether missing features are resolved automatically, and the method id.
 */
public abstract class ShMcl5B2hHiQC6YHWT7ZvI {
    public final TLA8dbHb0KOXOzd handle;
    public final Feature[] features;
    public final boolean autoResolveMissingFeatures;
    public final int methodKey;

    protected ShMcl5B2hHiQC6YHWT7ZvI(TLA8dbHb0KOXOzd handle, Feature[] features, boolean autoResolveMissingFeatures, int methodKey) {
        this.handle = handle;
        this.features = features;
        this.autoResolveMissingFeatures = autoResolveMissingFeatures;
        this.methodKey = methodKey;
    }
}
