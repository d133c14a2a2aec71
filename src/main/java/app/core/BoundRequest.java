package app.core;

import com.google.android.gms.common.Feature;

public final class BoundRequest extends com.google.android.gms.common.api.internal.ShMcl5B2hHiQC6YHWT7ZvI {
	public final com.google.android.gms.common.api.internal.sbKiwAwUEnMcmEZpe5aR owner;

	public BoundRequest(com.google.android.gms.common.api.internal.sbKiwAwUEnMcmEZpe5aR owner, com.google.android.gms.common.api.internal.TLA8dbHb0KOXOzd handle, Feature[] features, boolean flag, int id) {
		// Keeps the owner. Handle, flag and id go to the superclass constructor.
		super(handle, null, flag, id);
		this.owner = owner;
	}
}
