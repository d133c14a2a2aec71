package com.google.android.gms.common.api.internal;

import com.google.android.gms.common.Feature;

/**
 * Stand-in for play-services-base's RegisterListenerMethod as the base of app.core.BoundRequest,
 * which does not implement its registerListener: a listener registration request holding the
 * listener holder, the required features, whether missing features are resolved automatically,
 * and the method key.
 */
public abstract class RegisterListenerRequest {
    public final ListenerHolder handle;
    public final Feature[] features;
    public final boolean autoResolveMissingFeatures;
    public final int methodKey;

    protected RegisterListenerRequest(ListenerHolder handle, Feature[] features, boolean autoResolveMissingFeatures, int methodKey) {
        this.handle = handle;
        this.features = features;
        this.autoResolveMissingFeatures = autoResolveMissingFeatures;
        this.methodKey = methodKey;
    }
}
