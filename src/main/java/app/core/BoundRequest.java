/*
 * Subclass of the platform's listener registration request that forwards the holder, flag and id,
 * passes null for the features, and keeps the builder it belongs to.
 */
package app.core;

import com.google.android.gms.common.Feature;

public final class BoundRequest extends com.google.android.gms.common.api.internal.RegisterListenerRequest {
	public final com.google.android.gms.common.api.internal.RegistrationMethods.Builder owner;

	public BoundRequest(com.google.android.gms.common.api.internal.RegistrationMethods.Builder owner, com.google.android.gms.common.api.internal.ListenerHolder handle, Feature[] features, boolean flag, int id) {
		super(handle, null, flag, id);
		this.owner = owner;
	}
}
