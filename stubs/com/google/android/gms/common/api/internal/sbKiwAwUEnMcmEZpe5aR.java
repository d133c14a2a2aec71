package com.google.android.gms.common.api.internal;

/**
 * Stand-in for a play-services-base internal class (kept under the obfuscated name the app uses):
 * the owner that app.core.BoundRequest keeps; used only as a type there.
 */
public final class sbKiwAwUEnMcmEZpe5aR {
}
