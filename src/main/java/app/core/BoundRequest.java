package app.core;

public final class BoundRequest extends com.google.android.gms.common.api.internal.ShMcl5B2hHiQC6YHWT7ZvI {
	public final com.google.android.gms.common.api.internal.sbKiwAwUEnMcmEZpe5aR owner;

	public BoundRequest(com.google.android.gms.common.api.internal.sbKiwAwUEnMcmEZpe5aR owner, com.google.android.gms.common.api.internal.TLA8dbHb0KOXOzd handle, ApiFeature[] features, boolean flag, int id) {
		// Keeps the owner. Handle, flag and id go to the superclass constructor.
		this.owner = owner;
		super(handle, null, flag, id);
	}
}
