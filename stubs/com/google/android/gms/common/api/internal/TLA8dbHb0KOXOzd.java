package com.google.android.gms.common.api.internal;

/**
 * Stand-in for a play-services-base internal class (kept under the obfuscated name the app uses):
 * the listener handle that app.core.BoundRequest passes to its base; used only as a type there.
 */
public final class TLA8dbHb0KOXOzd {
}
